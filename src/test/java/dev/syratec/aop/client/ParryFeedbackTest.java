/*
 * Tests the client's side of a parry by sending server packets to the local player and rendering
 * frames, then reading back particles, vertex buffers, GUI blits and fills, played sounds and
 * swing progress. Each test starts its own game. After each test, reset puts camera, GUI, debug
 * and input state and every client config value back, and saves them, since the last test loads a
 * config file that would otherwise carry over.
 */
package dev.syratec.aop.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.VertexConsumer.Vertex;

import dev.syratec.aop.Game;
import dev.syratec.aop.ParryImpact;
import dev.syratec.aop.ParryMod;
import dev.syratec.aop.ParryNetwork;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ParryFeedbackTest {
    /**
     * Set by each test; the helpers below act on it.
     */
    private Game game;

    /**
     * One tick after sending lets the client handle the packet before anything is checked.
     */
    private void send(CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(game.player, payload);
        game.tick(1);
    }

    /**
     * Renders one frame and returns what the GUI recorded in it.
     */
    private GuiGraphics frame(float partialTick) {
        game.client.renderFrame(partialTick);
        return game.client.lastGui;
    }

    /**
     * A burst at the right-arm contact point before the eyes, along the current look; weapon
     * decides whether weapon sparks join the hand particles.
     */
    private ParryImpact.Burst burst(boolean weapon) {
        Vec3 look = game.player.getLookAngle();
        return new ParryImpact.Burst(game.player.getId(),
                ParryImpact.contactPoint(game.player.getEyePosition(), look, 0, true), look, 0, true, weapon);
    }

    private List<Particle> particles(String kind) {
        return game.client.particleEngine.particles.stream().filter(p -> p.getClass().getSimpleName().equals(kind)).toList();
    }

    @AfterEach
    void reset() {
        Minecraft mc = Minecraft.getInstance();
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.options.hideGui = false;
        mc.options.reducedDebugInfo().set(false);
        if (mc.getDebugOverlay().showDebugScreen()) mc.getDebugOverlay().toggleOverlay();
        // Releases the attack button a test may have left held.
        KeyMapping.set(InputConstants.Type.MOUSE, 0, false);
        ParryClientConfig.BLOCK_SOUND_VOLUME.set(1.0);
        ParryClientConfig.PARRY_SOUND_VOLUME.set(1.0);
        ParryClientConfig.PARRY_FLASH_OPACITY.set(0.15);
        ParryClientConfig.HIT_STOP_ENABLED.set(true);
        ParryClientConfig.PARRY_ON_RELEASE_ATTACK.set(false);
        ParryClientConfig.PARRY_RELEASE_ATTACK_TICKS.set(3);
        ParryClientConfig.save();
    }

    @Test
    void impactSpawnsBurstOnTheHandThatBouncesSlowsTrailsAndFades() {
        game = Game.start();
        // The player is moved after two ticks, and one more tick lets the client see the new
        // position before the burst is built from it.
        game.tick(2);
        game.player.setPos(0.5, 0, 0);
        game.tick(1);
        ParryImpact.Burst bare = burst(false);
        send(new ParryNetwork.Impact(bare));
        // A bare-hand burst spawns 48 hand particles and one flash, but no iron sparks.
        assertEquals(48, particles("HandParryParticle").size());
        assertEquals(1, particles("SparkFlashParticle").size());
        assertEquals(0, particles("IronSparkParticle").size());
        // At partial tick 0 each quad sits where its particle spawned: led by 0.35 x the 0.5 step.
        game.client.renderFrame(0);
        List<Vertex> quad = game.client.lastVertices.vertices.subList(0, 4);
        Vec3 centre = game.client.gameRenderer.getMainCamera().getPosition().add(
                quad.stream().mapToDouble(v -> v.x).sum() / 4, quad.stream().mapToDouble(v -> v.y).sum() / 4,
                quad.stream().mapToDouble(v -> v.z).sum() / 4);
        assertEquals(0, centre.distanceTo(bare.contact().add(0.175, 0, 0)), 1e-4);
        // After 30 ticks every particle is fading but still visible; by 60 all have expired.
        game.tick(30);
        game.client.renderFrame(0);
        assertTrue(game.client.lastVertices.vertices.stream().allMatch(v -> v.alpha > 0 && v.alpha < 1));
        game.tick(30);
        assertTrue(game.client.particleEngine.particles.isEmpty());

        // Water around the contact and a ceiling just above it.
        for (int x = -4; x <= 4; x++) for (int z = -3; z <= 5; z++) {
            game.server.overworld().setBlock(new BlockPos(x, 2, z), true);
            for (int y = -2; y <= 1; y++) game.server.overworld().setWater(new BlockPos(x, y, z), true);
        }
        // With weapon set, 24 iron sparks join the same 48 hand particles.
        send(new ParryNetwork.Impact(burst(true)));
        List<Particle> sparks = particles("IronSparkParticle");
        assertEquals(48, particles("HandParryParticle").size());
        assertEquals(24, sparks.size());
        List<List<Vec3>> paths = new ArrayList<>();
        for (Particle spark : sparks) paths.add(new ArrayList<>(List.of(spark.position())));
        for (int t = 0; t < 3; t++) {
            game.tick(1);
            for (int i = 0; i < sparks.size(); i++) paths.get(i).add(sparks.get(i).position());
        }
        int bounced = 0;
        for (List<Vec3> path : paths) {
            Vec3 first = path.get(1).subtract(path.get(0));
            Vec3 second = path.get(2).subtract(path.get(1));
            // Horizontal speed falls by the same factor, 0.93, each tick, even in the water around
            // the contact.
            assertEquals(0.93, Math.hypot(second.x, second.z) / Math.hypot(first.x, first.z), 1e-3);
            for (int i = 1; i < 3; i++) {
                // A rise followed by a drop of more than 0.1 counts as a bounce off the ceiling.
                if (path.get(i).y - path.get(i - 1).y > 0 && path.get(i + 1).y - path.get(i).y < -0.1) bounced++;
            }
        }
        assertTrue(bounced > 0, "no spark came back down off the ceiling");
        // Trails: ribbons of up to 16 vertices per spark, fading to nothing at the tail.
        game.client.renderFrame(0.5F);
        List<Vertex> vertices = game.client.lastVertices.vertices;
        int live = game.client.particleEngine.particles.size();
        // More than four vertices per live particle means trails are drawn beyond the quads. A
        // zero-alpha vertex not at full-bright light is a trail's faded tail.
        assertTrue(vertices.size() > 4 * live, vertices.size() + " vertices for " + live + " particles");
        assertTrue(vertices.stream().anyMatch(v -> v.alpha == 0 && v.light != 0xF000F0));
    }

    @Test
    void soundPacketPlaysRegisteredSoundsOnly() {
        game = Game.start();
        List<SoundInstance> played = game.client.getSoundManager().played;
        played.clear();
        // Two registered sounds play; an unknown id and a malformed one are skipped without
        // throwing.
        send(new ParryNetwork.Sound("artofparrying:block", 1.5, 2.5, 3.5, 1.2F, false));
        send(new ParryNetwork.Sound("artofparrying:parry_sound", 0, 0, 0, 1, true));
        send(new ParryNetwork.Sound("artofparrying:nothing", 0, 0, 0, 1, true));
        send(new ParryNetwork.Sound("Not An Id", 0, 0, 0, 1, true));
        assertEquals(2, played.size());
        SoundInstance block = played.get(0);
        assertEquals(ParryMod.id("block"), block.getLocation());
        assertEquals(new Vec3(1.5, 2.5, 3.5), new Vec3(block.getX(), block.getY(), block.getZ()));
        assertEquals(1.2F, block.getPitch());
        // Position and pitch come from the packet, and volume stays 1.0 at the default volume
        // settings.
        assertEquals(1.0F, block.getVolume());
        assertEquals(ParryMod.id("parry_sound"), played.get(1).getLocation());
    }

    @Test
    void cooldownDrivesTheIconUntilItFades() {
        game = Game.start();
        game.tick(5);
        // A cooldown of 40 out of 40 draws a single cooldown icon.
        send(new ParryNetwork.Cooldown(40, 40));
        GuiGraphics gui = frame(0);
        assertEquals(1, gui.blits.size());
        assertEquals(new GuiGraphics.Rect(208, 129, 218, 139), gui.blits.get(0).rect());
        assertEquals(ParryMod.id("textures/gui/parry_cooldown.png"), gui.blits.get(0).texture());
        // Partway through, the icon is drawn twice under scissor rectangles, the cooldown texture
        // on top and the ready texture below.
        game.tick(19);
        gui = frame(0);
        assertEquals(List.of(new GuiGraphics.Rect(208, 129, 218, 135), new GuiGraphics.Rect(208, 135, 218, 139)),
                gui.blits.stream().map(GuiGraphics.Blit::scissor).toList());
        assertEquals(ParryMod.id("textures/gui/parry_ready.png"), gui.blits.get(1).texture());
        Minecraft mc = game.client;
        // The icon is hidden in third person, with the GUI hidden, and with the debug screen open
        // unless debug info is reduced.
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        assertTrue(frame(0).blits.isEmpty());
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        mc.options.hideGui = true;
        assertTrue(frame(0).blits.isEmpty());
        mc.options.hideGui = false;
        mc.getDebugOverlay().toggleOverlay();
        assertTrue(frame(0).blits.isEmpty());
        mc.options.reducedDebugInfo().set(true);
        assertEquals(2, frame(0).blits.size());
        mc.getDebugOverlay().toggleOverlay();
        // After the cooldown ends only the ready icon shows at full colour. It dims to half after
        // 6 more ticks and is gone 6 after that.
        game.tick(28);
        gui = frame(0);
        assertEquals(1, gui.blits.size());
        assertEquals(ParryMod.id("textures/gui/parry_ready.png"), gui.blits.get(0).texture());
        assertEquals(1.0F, gui.blits.get(0).red());
        game.tick(6);
        assertEquals(0.5F, frame(0).blits.get(0).red(), 1e-6);
        game.tick(6);
        assertTrue(frame(0).blits.isEmpty());
    }

    @Test
    void successFlashesWhiteAndHoldsTheSwing() throws InterruptedException {
        game = Game.start();
        // A swing is started so there is progress for hit stop to hold.
        game.client.player.swing(InteractionHand.MAIN_HAND);
        game.tick(2);
        frame(0.5F);
        float swing = game.client.lastSwing;
        assertTrue(swing > 0);
        send(new ParryNetwork.Success(8));
        // The flash is timed in wall-clock seconds, so the loop watches real time for a quarter
        // second and sleeps between frames.
        long start = System.nanoTime();
        // At another partial tick the swing progress is unchanged, showing the success froze it.
        frame(0.9F);
        assertEquals(swing, game.client.lastSwing);
        int peak = 0;
        double lastFill = 0;
        for (double age = 0; age < 0.25; age = (System.nanoTime() - start) / 1e9) {
            for (GuiGraphics.Fill fill : frame(0.5F).fills) {
                assertEquals(new GuiGraphics.Rect(0, 0, 427, 240), fill.rect());
                assertEquals(0xFFFFFF, fill.color() & 0xFFFFFF);
                peak = Math.max(peak, fill.color() >>> 24);
                lastFill = age;
            }
            Thread.sleep(2);
        }
        // At the default 0.15 opacity the brightest fill has alpha 76. It is gone before the
        // duration computed for 8 damage.
        assertEquals(76, peak);
        assertTrue(lastFill < ParryFlashTiming.forDamage(8).durationSeconds(), "flash still shown at " + lastFill);
        assertTrue(frame(0.5F).fills.isEmpty());
        assertEquals(1 / 6F, game.client.lastSwing, 1e-6);
    }

    @Test
    void animationSwingsOnlyTheLocalPlayer() {
        game = Game.start();
        // Another player joins, and one tick brings its entity to the client.
        var other = game.server.getPlayerList().join("Other");
        game.tick(1);
        LivingEntity otherCopy = (LivingEntity) game.client.level.getEntity(other.getId());
        // An animation for someone else swings no one; one for the local player swings its main
        // hand.
        send(new ParryNetwork.Animation(other.getId()));
        assertFalse(otherCopy.swinging || game.client.player.swinging);
        send(new ParryNetwork.Animation(game.player.getId()));
        assertTrue(game.client.player.swinging);
        assertEquals(InteractionHand.MAIN_HAND, game.client.player.swingingArm);
        assertFalse(otherCopy.swinging);
    }

    @Test
    void clientConfigFileDrivesVolumesFlashHitStopAndReleaseAttack() throws Exception {
        game = Game.start();
        // Loads a file over the defaults: release-attack parry after 5 ticks, block volume 0.5,
        // parry volume 0.25, flash opacity 0.3 (the reset default is 0.15) and hit stop off.
        Path file = FMLLoader.getGamePath().resolve("config/artofparrying-client.toml");
        Files.writeString(file, """
                [controls]
                parry_on_release_attack = true
                parry_release_attack_ticks = 5
                [sounds]
                block_volume = 0.5
                parry_volume = 0.25
                [visuals]
                flash_opacity = 0.3
                hit_stop = false
                """);
        ParryClientConfig.SPEC.load(file);
        List<SoundInstance> played = game.client.getSoundManager().played;
        played.clear();
        // The player's volume for the sound's role, then the mixin's for the sound's id.
        send(new ParryNetwork.Sound("artofparrying:block", 0, 0, 0, 1, false));
        send(new ParryNetwork.Sound("artofparrying:parry_sound", 0, 0, 0, 1, true));
        send(new ParryNetwork.Sound("artofparrying:hand_parry", 0, 0, 0, 1, false));
        // The hand-parry sound is sent without the success flag and comes out at the block volume,
        // 0.5.
        assertEquals(List.of(0.25F, 0.0625F, 0.5F), played.stream().map(SoundInstance::getVolume).toList());

        game.client.player.swing(InteractionHand.MAIN_HAND);
        game.tick(2);
        frame(0.5F);
        send(new ParryNetwork.Success(8));
        Thread.sleep(20);
        // At opacity 0.3 the flash passes the default peak of 76.
        assertTrue(frame(0.5F).fills.get(0).color() >>> 24 > 76);
        assertEquals(0.25F, game.client.lastSwing, 1e-6);

        long requests = game.player.connection.serverReceived.stream().filter(ParryNetwork.Request.class::isInstance).count();
        // Holding attack for 4 ticks and releasing sends no request; holding it for the configured
        // 5 sends one.
        for (int held : new int[] {4, 5}) {
            KeyMapping.set(InputConstants.Type.MOUSE, 0, true);
            game.tick(held);
            KeyMapping.set(InputConstants.Type.MOUSE, 0, false);
            game.tick(2);
            assertEquals(held == 5 ? requests + 1 : requests,
                    game.player.connection.serverReceived.stream().filter(ParryNetwork.Request.class::isInstance).count());
        }
    }
}
