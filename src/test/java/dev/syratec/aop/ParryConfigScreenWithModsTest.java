/*
 * Drives the mod's cloth config screen as the mods list opens it. The screen shows loaded datapack
 * rules, rejects invalid edits and saves valid ones to both config files. It switches to a
 * server-managed view when the client joins remotely. texts flattens category names, entry names,
 * values and tooltips into plain strings, so assertions can look for any visible text.
 */
package dev.syratec.aop;

import static org.junit.jupiter.api.Assertions.*;

import dev.syratec.aop.client.ParryClientConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

class ParryConfigScreenWithModsTest {
    private static final Path CONFIG = FMLLoader.getGamePath().resolve("config");

    /** Opens the screen as the mods list does. */
    private static ClothConfigScreen open() {
        ModContainer container = ModList.get().getModContainerById("artofparrying").orElseThrow();
        return (ClothConfigScreen) container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(container, null);
    }

    private static List<String> texts(ClothConfigScreen screen) {
        return Stream.concat(screen.getCategories().stream().map(ConfigCategory::getName), screen.entries().flatMap(
                entry -> Stream.concat(Stream.of(entry.getFieldName(), entry.getValueText()), entry.getTooltip().stream())))
                .map(Component::getString).toList();
    }

    @Test
    void screenEditsValidatesAndSaves() throws Exception {
        // The rule file exists only while the game starts and is deleted right after, so the
        // screen can list only what was loaded at startup.
        Path pack = FMLLoader.getGamePath().resolve("datapacks/rules/data/test/parry/sword.json");
        Files.createDirectories(pack.getParent());
        Files.writeString(pack, "{\"targets\": [\"minecraft:iron_sword\"], \"priority\": 3, \"parry_window\": 14}");
        Game game;
        try {
            game = Game.start();
        } finally {
            Files.delete(pack);
        }
        try {
            ClothConfigScreen screen = open();
            assertEquals(List.of("General", "Datapacks", "Client"),
                    screen.getCategories().stream().map(category -> category.getName().getString()).toList());
            assertSame(screen.getCategories().get(0), screen.getSelectedCategory());
            List<String> texts = texts(screen);
            // One rules pack yields one loaded rule, listed with its file id, target, priority,
            // source pack and window, plus the empty-whitelist summary.
            assertTrue(texts.containsAll(List.of("1 rules loaded", "test:parry/sword.json", "minecraft:iron_sword",
                    "Priority: 3", "Source: rules", "Parry window: 14", "Whitelist: every item may parry")), texts::toString);
            // No raw translation key may reach the screen; one would show as text containing
            // config.artofparrying.
            assertTrue(texts.stream().noneMatch(text -> text.contains("config.artofparrying")), texts::toString);

            AbstractConfigListEntry<List<String>> whitelist = screen.find("Whitelist");
            AbstractConfigListEntry<Double> window = screen.find("Parry window (ticks)");
            whitelist.setValue(List.of("minecraft:iron_sword", "Not An Id"));
            // An entry that is neither an item id nor a #tag sets an error and save refuses; so
            // does a window of 0, below its range of 1.0 to 72000.0.
            assertEquals("Not an item id or #tag", screen.getError().orElseThrow().getString());
            assertFalse(screen.save());
            whitelist.setValue(List.of("#minecraft:swords"));
            window.setValue(0.0);
            assertEquals("Must be a number from 1.0 to 72000.0", screen.getError().orElseThrow().getString());
            assertFalse(screen.save());
            window.setValue(25.0);
            screen.<Integer>find("Hold time").setValue(7);
            assertTrue(screen.save());
            // Saving does not change the live window at once: it stays 10 until the next tick,
            // then reads 25.
            assertEquals(10, ParryConfig.PARRY_WINDOW.get());
            game.tick(1);
            assertEquals(25, ParryConfig.PARRY_WINDOW.get());
            assertEquals(List.of("#minecraft:swords"), ParryConfig.WHITELIST.get());
            // Both files must now hold the new values, the window in the common file and the hold
            // time in the client file.
            assertTrue(Files.readString(CONFIG.resolve("artofparrying.toml")).contains("parry_window = 25.0"));
            assertTrue(Files.readString(CONFIG.resolve("artofparrying-client.toml")).contains("parry_release_attack_ticks = 7"));
        } finally {
            // Defaults are written back to both files so later tests and runs start from them.
            ParryConfig.PARRY_WINDOW.set(10.0);
            ParryConfig.WHITELIST.set(List.of());
            ParryConfig.save();
            ParryClientConfig.PARRY_RELEASE_ATTACK_TICKS.set(3);
            ParryClientConfig.save();
        }

        // As a remote client the screen opens on the Client category, and General shows only the
        // server-managed notice.
        game.client.joinRemote(game.server, game.player);
        ClothConfigScreen remote = open();
        assertSame(remote.getCategories().get(2), remote.getSelectedCategory());
        assertEquals(List.of("These settings are managed by the server you are connected to."), remote.getCategories()
                .get(0).getEntries().stream().map(entry -> entry.getFieldName().getString()).toList());
    }
}
