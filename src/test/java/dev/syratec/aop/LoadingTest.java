/*
 * Checks what one mod load leaves behind: registered sounds, particles, the attachment type and
 * network payloads, freshly written config files, and which mixins were merged. The first test
 * starts a full game through Game.start. The other two feed bad and missing values through files
 * in a JUnit temporary directory, and the common-config test reloads the game's own file
 * afterwards.
 */
package dev.syratec.aop;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import dev.syratec.aop.client.ParryClientConfig;
import dev.syratec.aop.mixin.client.GameRendererAccessor;

import mirsario.cameraoverhaul.CameraSystem;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import punchy.client.animation.PoseHandler;

class LoadingTest {
    /** Whether a mixin handler of this name was merged into the class. */
    static boolean mixed(Class<?> target, String handler) {
        // Matches by name suffix, so a handler still counts if its name gains a prefix when it is
        // merged into the target.
        return Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().endsWith(handler));
    }

    static Path config(String file) {
        return FMLLoader.getGamePath().resolve("config").resolve(file);
    }

    /** The file as this JVM's load wrote it (not one left by an earlier run). */
    static String written(String file) throws Exception {
        // Start time and modification time are both cut to whole seconds, so a file written in the
        // same second the JVM started still passes.
        long started = ManagementFactory.getRuntimeMXBean().getStartTime() / 1000;
        assertTrue(Files.getLastModifiedTime(config(file)).toMillis() / 1000 >= started, file);
        return Files.readString(config(file));
    }

    @Test
    void loadRegistersEverythingAndAppliesMixins() throws Exception {
        Game game = Game.start();
        for (String s : List.of("block", "parry_sound", "hand_parry")) {
            assertTrue(BuiltInRegistries.SOUND_EVENT.containsKey(ParryMod.id(s)), s);
        }
        for (String p : List.of("iron_spark", "spark_flash", "hand_parry")) {
            assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(ParryMod.id(p)), p);
        }
        assertSame(ParryMod.PARRY_STATE.get(), NeoForgeRegistries.ATTACHMENT_TYPES.get(ParryMod.id("parry_state")));
        ParryState state = game.player.getData(ParryMod.PARRY_STATE);
        List<ResourceLocation> payloads = PayloadRegistrar.PAYLOADS.keySet().stream()
                .filter(k -> k.getNamespace().equals(ParryMod.MODID)).toList();
        assertEquals(8, payloads.size(), payloads::toString);
        payloads.forEach(k -> assertEquals("7", PayloadRegistrar.PAYLOADS.get(k).version(), k::toString));

        // ParryEvents.tick is on the game bus: a started cooldown reaches the client.
        state.activate(10, 40, -1);
        // After one tick the client must hold Cooldown(39, 40): the 40 passed to activate, with
        // one tick already spent.
        game.tick(1);
        assertTrue(game.player.connection.clientReceived.contains(new ParryNetwork.Cooldown(39, 40)),
                game.player.connection.clientReceived::toString);

        // Each file must come from this JVM's load and hold a default value with its comment.
        String common = written("artofparrying.toml");
        assertTrue(common.contains("parry_window = 10.0") && common.contains("# Time available to parry after activation, in ticks."), common);
        String client = written("artofparrying-client.toml");
        assertTrue(client.contains("block_volume = 1.0") && client.contains("# Parry swing sound volume. Set to 0 to mute."), client);

        game.player.getCooldowns().addCooldown(Items.SHIELD, 100);
        // The cooldown tracker is cast to ParryCooldownHistory to read back the full 100-tick
        // duration it recorded for the shield.
        assertEquals(100, ((ParryCooldownHistory) game.player.getCooldowns()).parry$duration(Items.SHIELD));
        game.client.options.fov = 85;
        assertEquals(85.0, ((GameRendererAccessor) game.client.gameRenderer)
                .parry$getFov(game.client.gameRenderer.getMainCamera(), 1f, true));
        game.client.options.fov = 70;
        ParryClientConfig.BLOCK_SOUND_VOLUME.set(0.5);
        try {
            // With BLOCK_SOUND_VOLUME at 0.5, a requested 0.8 comes out as 0.8 × 0.5 = 0.4; the
            // finally block restores the default 1.0 for later tests.
            assertEquals(0.4f, new SimpleSoundInstance(ParryMod.BLOCK_SOUND.get(), SoundSource.PLAYERS, 0.8f, 1f,
                    RandomSource.create(), 0, 0, 0).getVolume(), 1e-6);
        } finally {
            ParryClientConfig.BLOCK_SOUND_VOLUME.set(1.0);
        }
        assertTrue(mixed(LivingEntity.class, "parry$holdSwing") && mixed(LivingEntity.class, "parry$holdRenderedSwing"));
        // No cameraoverhaul or punchy here: ParryMixinPlugin refuses their mixins.
        assertFalse(mixed(CameraSystem.class, "parry$advance") || mixed(CameraSystem.class, "parry$impact"));
        assertFalse(mixed(PoseHandler.class, "parry$holdAnimation") || mixed(PoseHandler.class, "parry$successJump"));
    }

    @Test
    void commonConfigCorrectsBadValuesAndSaves(@TempDir Path dir) throws Exception {
        FMLLoader.loadMods();
        Path file = dir.resolve("artofparrying.toml");
        // The file holds a window below its range, one entry that is neither an item id nor a
        // #tag, and no cooldown at all.
        Files.writeString(file, "[general]\nparry_window = 0.0\nparry_whitelist = [\"minecraft:iron_sword\", \"Bad Entry!\", \"#minecraft:swords\"]\n");
        try {
            ParryConfig.SPEC.load(file);
            // Loading raises the window to 1.0, drops only the malformed entry, and fills the
            // missing cooldown with its default of 60.
            assertEquals(1.0, ParryConfig.PARRY_WINDOW.get());
            assertEquals(List.of("minecraft:iron_sword", "#minecraft:swords"), ParryConfig.WHITELIST.get());
            assertEquals(60.0, ParryConfig.PARRY_COOLDOWN.get());
            ParryConfig.PARRY_COOLDOWN.set(25.0);
            ParryConfig.save();
            // The saved file is parsed back to prove that the corrected values, not the ones first
            // written, reached disk.
            CommentedConfig saved = TomlFormat.instance().createParser().parse(Files.readString(file));
            assertEquals(25.0, saved.<Number>get("general.parry_cooldown").doubleValue());
            assertEquals(1.0, saved.<Number>get("general.parry_window").doubleValue());
            assertEquals(List.of("minecraft:iron_sword", "#minecraft:swords"), saved.get("general.parry_whitelist"));
        } finally {
            // Back to the game's own file and its values.
            ParryConfig.SPEC.load(config("artofparrying.toml"));
        }
        // After the reload, the game's own values are back: cooldown 60 and an empty whitelist.
        assertEquals(60.0, ParryConfig.PARRY_COOLDOWN.get());
        assertEquals(List.of(), ParryConfig.WHITELIST.get());
    }

    @Test
    void fabricConfigWritesMissingAndFallsBackOnWrongType(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("parry.toml");
        Files.writeString(file, "window = \"long\"\n");
        double[] read = new double[2];
        FabricConfig.load(file, c -> {
            read[0] = FabricConfig.value(c, "window", 8.0);
            read[1] = FabricConfig.value(c, "cooldown", 40);
        });
        // The wrong-typed window falls back to its default of 8.0 and the missing cooldown reads
        // as 40, widened to 40.0 in the array.
        assertArrayEquals(new double[] {8.0, 40}, read);
        // Only the missing key is added; the wrong-typed value stays in the file as written.
        CommentedConfig saved = TomlFormat.instance().createParser().parse(Files.readString(file));
        assertEquals(40, saved.<Number>get("cooldown").intValue());
        assertEquals("long", saved.get("window"));
    }
}
