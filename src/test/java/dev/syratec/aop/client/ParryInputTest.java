/*
 * Drives a started Game through client ticks to check when parry input sends a
 * ParryNetwork.Request and that a Check from the server gets a Result. Requests are counted from
 * everything the player's connection has delivered to the server, so each count is a running total
 * within one test. The config values are static, so the release-attack option is switched back off
 * in a finally block.
 */
package dev.syratec.aop.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;

import dev.syratec.aop.Game;
import dev.syratec.aop.ParryNetwork;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

/** Jobs 13 and 14: the client's key input sends Request, and a Check gets its Result. */
class ParryInputTest {
    /**
     * Counts only Request packets among all server-received packets since the game started, never
     * just the latest tick.
     */
    static long requests(Game game) {
        return game.player.connection.serverReceived.stream().filter(ParryNetwork.Request.class::isInstance).count();
    }

    @Test
    void parryKeyAndReleasedAttackSendRequest() {
        Game game = Game.start();
        assertTrue(game.client.options.keyMappings.contains(ParryClient.PARRY_KEY));
        KeyMapping.click(InputConstants.Type.MOUSE, 4);
        // Two ticks are enough for the click to reach the server as exactly one Request.
        game.tick(2);
        assertEquals(1, requests(game));

        // While a screen is open the click yields no request, and closing the screen afterwards
        // does not replay it, so the total stays at 1.
        game.client.screen = new Screen(Component.literal("menu")) {};
        KeyMapping.click(InputConstants.Type.MOUSE, 4);
        game.tick(1);
        game.client.screen = null;
        game.tick(2);
        assertEquals(1, requests(game));

        try {
            ParryClientConfig.PARRY_ON_RELEASE_ATTACK.set(true);
            ParryClientConfig.PARRY_RELEASE_ATTACK_TICKS.set(3);
            // With the threshold at 3 ticks, a 2-tick hold of mouse button 0 sends nothing, while
            // the 3-tick hold below sends the second request.
            KeyMapping.set(InputConstants.Type.MOUSE, 0, true);
            game.tick(2);
            KeyMapping.set(InputConstants.Type.MOUSE, 0, false);
            game.tick(2);
            assertEquals(1, requests(game));
            KeyMapping.set(InputConstants.Type.MOUSE, 0, true);
            game.tick(3);
            KeyMapping.set(InputConstants.Type.MOUSE, 0, false);
            game.tick(2);
            assertEquals(2, requests(game));
        } finally {
            ParryClientConfig.PARRY_ON_RELEASE_ATTACK.set(false);
        }
    }

    @Test
    void checkIsAnsweredWithTheSameRequestId() {
        Game game = Game.start();
        Zombie zombie = new Zombie(game.server.overworld());
        zombie.setPos(0, 0, 2);
        game.server.overworld().addFreshEntity(zombie);
        KeyMapping.click(InputConstants.Type.MOUSE, 4);
        game.tick(2);
        // The attack follows the parry press, so the server sends a Check naming the zombie; the
        // list equality also proves that exactly one Result was sent, echoing the Check's
        // requestId with true.
        zombie.doHurtTarget(game.player, 6);
        game.tick(2);
        ParryNetwork.Check check = (ParryNetwork.Check) game.player.connection.clientReceived.stream()
                .filter(ParryNetwork.Check.class::isInstance).findFirst().orElseThrow();
        assertEquals(zombie.getId(), check.targetId());
        assertEquals(List.of(new ParryNetwork.Result(check.requestId(), true)), game.player.connection.serverReceived.stream()
                .filter(ParryNetwork.Result.class::isInstance).toList());
    }
}
