/*
 * Parries a generic 1-damage hit without the curios mod. The player must stay at 20 health, and
 * the system class loader must never have defined the curios API package.
 */
package dev.syratec.aop;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;

class OptionalModsTest {
    @Test
    void withoutCuriosAParryNeverLoadsCuriosClasses() {
        Game game = Game.start();
        KeyMapping.click(InputConstants.Type.MOUSE, 4);
        game.tick(2);
        game.player.hurt(game.player.level().damageSources().generic(), 1);
        game.tick(1);
        assertEquals(20, game.player.getHealth());
        assertNull(ClassLoader.getSystemClassLoader().getDefinedPackage("top.theillusivec4.curios.api"));
    }
}
