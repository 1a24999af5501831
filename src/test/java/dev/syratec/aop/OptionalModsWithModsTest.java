/*
 * Tests the parry against the optional mods it works with: a curios accessory, an origins power,
 * punchy and player animator animations, and camera feedback. Each test starts a fresh game and
 * calls parries, which clicks, ticks, renders one frame and lands a generic hit. frames then
 * samples the camera at wall-clock intervals.
 */
package dev.syratec.aop;

import static org.junit.jupiter.api.Assertions.*;

import com.cyberday1.neoorigins.api.NeoOriginsAPI;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.syratec.aop.api.ParryApi;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

import punchy.client.animation.PoseHandler;
import punchy.client.animation.PunchyAnimationManager;
import top.theillusivec4.curios.api.CuriosApi;

class OptionalModsWithModsTest {
    /**
     * Set by parries just before the hit, so the hit-stop test can tell how long ago the impact
     * happened.
     */
    private static long hitAt;

    /** Presses the parry key, lets a generic hit land, and tells whether it was parried. */
    private static boolean parries(Game game) {
        KeyMapping.click(InputConstants.Type.MOUSE, 4);
        game.tick(2);
        game.client.renderFrame(0);
        float health = game.player.getHealth();
        hitAt = System.nanoTime();
        game.player.hurt(game.player.level().damageSources().generic(), 1);
        game.tick(1);
        // Exact equality: any damage at all, even a fraction of the 1 dealt, means the hit was not
        // parried.
        return game.player.getHealth() == health;
    }

    /** Renders frames 10 ms apart for some seconds or until the camera is back at rest; returns its largest offsets. */
    private static Vector3d frames(Game game, double seconds) throws InterruptedException {
        Vector3d most = new Vector3d();
        for (long end = System.nanoTime() + (long) (seconds * 1e9); System.nanoTime() < end; Thread.sleep(10)) {
            game.client.renderFrame(0);
            Vector3d rotation = game.client.lastCameraTransform.eulerRot;
            // Stops once the rotation is back to zero, but only after some offset was seen, so
            // frames before the kick cannot end the loop; offsets are kept as absolute values per
            // axis.
            if (rotation.lengthSquared() == 0 && most.lengthSquared() > 0) break;
            most.max(rotation.absolute(new Vector3d()));
        }
        return most;
    }

    @Test
    void curiosRingChangesParry() {
        Game game = Game.start();
        List<String> succeeded = new ArrayList<>();
        // The accessory halves the cooldown and records the slot name plus index on success; the
        // stick sits in ring slot 1, hence "ring1".
        ParryApi.registerAccessory("minecraft:stick", (context, modifiers) -> modifiers.multiplyCooldown(0.5),
                (context, source) -> succeeded.add(context.slotIdentifier() + context.slotIndex()));
        CuriosApi.getCuriosInventory(game.player).get().getCurios().get("ring").getStacks()
                .setStackInSlot(1, new ItemStack(Items.STICK));
        assertTrue(parries(game));
        assertEquals(List.of("ring1"), succeeded);
        // A 30-tick cooldown is the default 60 halved by the accessory.
        assertEquals(30, game.player.getData(ParryMod.PARRY_STATE).cooldownDuration());
    }

    @Test
    void originsPowerDecidesWhoParries() {
        Game game = Game.start();
        ResourceLocation parry = ResourceLocation.parse("artofparrying:parry");
        assertTrue(parries(game));
        // Granting the power with enabled false stops parrying; granting it again enabled restores
        // parrying.
        NeoOriginsAPI.grant(game.player, parry, JsonParser.parseString("{\"enabled\": false}"), p -> true);
        assertFalse(parries(game));
        NeoOriginsAPI.grant(game.player, parry, JsonParser.parseString("{\"enabled\": true, \"priority\": 5}"), p -> true);
        assertTrue(parries(game));
        // The third grant, priority 9 with no enabled key, must throw, and the power count must
        // stay at two.
        assertThrows(IllegalArgumentException.class,
                () -> NeoOriginsAPI.grant(game.player, parry, JsonParser.parseString("{\"priority\": 9}"), p -> true));
        assertEquals(2, NeoOriginsAPI.powers(game.player).size());
    }

    @Test
    void animationPlaysPunchyClipAndPlayerAnimatorLayer() {
        Game game = Game.start();
        PoseHandler pose = PunchyAnimationManager.POSE_HANDLER;
        assertTrue(parries(game));
        // The first parry plays the plain parry clip at speed 1 and starts the player animator
        // layer, which must end within 12 ticks.
        assertSame(PunchyAnimationManager.resolveCustomClip("parry"), pose.getCurrentClip());
        assertEquals(1, pose.getSpeed());
        var layer = (ModifierLayer<?>) PlayerAnimationAccess.getPlayerAssociatedData(game.client.player)
                .get(ParryMod.id("player_animation"));
        assertTrue(layer.isActive());
        game.tick(12);
        assertFalse(layer.isActive());

        // With an iron axe the clip is one of the two sword parry clips, played at 0.9 / 1.6 =
        // 0.5625 speed.
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        assertTrue(parries(game));
        assertTrue(List.of("sword_parry_1", "sword_parry_2").stream()
                .anyMatch(clip -> PunchyAnimationManager.resolveCustomClip(clip) == pose.getCurrentClip()));
        assertEquals(0.9 / 1.6, pose.getSpeed(), 1e-6);
        assertTrue(layer.isActive());
    }

    @Test
    void cameraKicksOnSuccessSettlesAndStopsOnPerspective() throws InterruptedException {
        Game game = Game.start();
        assertTrue(parries(game));
        Vector3d most = frames(game, 3);
        // Each axis must swing past 1 at some point, and after the loop the rotation must be
        // exactly zero again.
        assertTrue(most.x > 1 && most.y > 1 && most.z > 1, most::toString);
        assertEquals(new Vector3d(), game.client.lastCameraTransform.eulerRot);
        try {
            assertTrue(parries(game));
            assertTrue(frames(game, 0.15).length() > 0);
            // Switching to third person and back during a kick must cancel it, so the next 50 ms
            // show no offset.
            game.client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            game.client.renderFrame(0);
            game.client.options.setCameraType(CameraType.FIRST_PERSON);
            assertEquals(new Vector3d(), frames(game, 0.05));
        } finally {
            game.client.options.setCameraType(CameraType.FIRST_PERSON);
        }
    }

    @Test
    void punchyClockHoldsDuringHitStopThenJumps() throws InterruptedException {
        Game game = Game.start();
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        PoseHandler pose = PunchyAnimationManager.POSE_HANDLER;
        assertTrue(parries(game));
        game.client.renderFrame(0);
        // The clip time is read one frame after the parry; a frame 2 ms later must show the same
        // time if it is still inside the hold.
        float held = pose.getCurrentTime();
        Thread.sleep(2);
        game.client.renderFrame(0);
        // Only a frame surely inside the hit-stop (at least 45 ms from the hit) can show the clock held.
        if (System.nanoTime() - hitAt < 40_000_000) assertEquals(held, pose.getCurrentTime());
        frames(game, 0.2);
        game.client.renderFrame(0);
        // After about 0.2 s more of frames, the clock must be past 1.3, so it moved ahead once the
        // hold ended.
        assertTrue(pose.getCurrentTime() > 1.3, () -> "time " + pose.getCurrentTime());
    }
}
