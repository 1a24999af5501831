/*
 * Builds the Cloth Config screen with three tabs: gameplay settings, a read-only list of the
 * loaded datapack parry rules, and client-only settings. Gameplay entries never write their values
 * directly; their save consumers only append setters to a shared list, and the saving runnable
 * runs that list and calls ParryConfig.save(), but only when the same integrated server is still
 * running or when no world is loaded. Client entries write ParryClientConfig values directly, and
 * the saving runnable saves that config every time. The helpers section, decimal, volume and
 * describe build the repeated entry shapes.
 */
package dev.syratec.aop.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.syratec.aop.ParryConfig;
import dev.syratec.aop.ParryItemRules;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Builds the Cloth Config screen from the same ModConfig specs used on disk. */
public final class ParryConfigScreen {
    private ParryConfigScreen() {
    }

    /**
     * Every key gets the mod's prefix, so text("whitelist") resolves to
     * "config.artofparrying.whitelist"; args fill the translation's placeholders.
     */
    private static Component text(String key, Object... args) {
        return Component.translatable("config.artofparrying." + key, args);
    }

    public static Screen create(Screen parent) {
        var minecraft = Minecraft.getInstance();
        // Captured once when the screen opens, so the save handler can tell whether the world
        // changed while the screen was open.
        var server = minecraft.getSingleplayerServer();
        // True in singleplayer and with no world loaded (connection is null); false while
        // connected to a remote server, where gameplay settings are shown as server-managed
        // instead.
        var serverEditable = server != null || minecraft.getConnection() == null;
        // Gameplay save consumers only append setters here; nothing touches ParryConfig until the
        // saving runnable drains the list.
        var gameplayChanges = new ArrayList<Runnable>();
        var builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(text("config"))
                .transparentBackground()
                .setSavingRunnable(() -> {
                    // Client settings are saved unconditionally, even when the queued gameplay
                    // changes are dropped.
                    ParryClientConfig.save();
                    Runnable saveGameplay = () -> {
                        // All queued setters run first, so ParryConfig.save() writes every edited
                        // value in one pass.
                        gameplayChanges.forEach(Runnable::run);
                        ParryConfig.save();
                    };
                    // Apply only to the same server that opened the screen, not whichever one is
                    // running when the user finally clicks Save.
                    if (server != null && server == minecraft.getSingleplayerServer()) {
                        // Schedules the setters and the save on the integrated server's own thread
                        // rather than running them on the render thread.
                        server.execute(saveGameplay);
                    } else if (serverEditable && minecraft.getSingleplayerServer() == null
                            && minecraft.getConnection() == null) {
                        // Still no world and no connection, as when the screen opened from the
                        // main menu, so the changes are applied here. In every other case, such as
                        // a different server or a remote connection, the queued changes are
                        // discarded.
                        saveGameplay.run();
                    }
                });
        ConfigEntryBuilder entries = builder.entryBuilder();

        ConfigCategory general = builder.getOrCreateCategory(text("general"));
        if (serverEditable) {
            // The collapsed group title shows the whitelist state. An empty list shows the
            // global-access text; for example, three entries show whitelist_count with 3.
            var whitelist = entries.startSubCategory(text("whitelist_status", text("whitelist_group"),
                            ParryConfig.WHITELIST.get().isEmpty() ? text("global_access")
                                    : text("whitelist_count", ParryConfig.WHITELIST.get().size()))
                            .copy().withStyle(ChatFormatting.GOLD))
                    .setExpanded(false);
            // The editor works on a copy of the current list. Each cell is checked with
            // ParryItemRules.validSelector, and a failing cell shows invalid_selector.
            whitelist.add(entries.startStrList(text("whitelist"), new ArrayList<String>(ParryConfig.WHITELIST.get()))
                    .setDefaultValue(List.of())
                    .setExpanded(true)
                    .setTooltip(text("whitelist.tooltip"))
                    .setCellErrorSupplier(value -> ParryItemRules.validSelector(value)
                            ? Optional.empty()
                            : Optional.of(text("invalid_selector")))
                    .setSaveConsumer(value -> gameplayChanges.add(() -> ParryConfig.WHITELIST.set(List.copyOf(value))))
                    .build());
            general.addEntry(whitelist.build());
            var timing = section(entries, "timing", true);
            // The parry window defaults to 10 and is limited to 1 through 72000, while the
            // cooldown below allows 0.
            timing.add(decimal(entries, "parry_window", ParryConfig.PARRY_WINDOW.get(), 10, 1, 72_000,
                    value -> gameplayChanges.add(() -> ParryConfig.PARRY_WINDOW.set(value))));
            timing.add(decimal(entries, "parry_cooldown", ParryConfig.PARRY_COOLDOWN.get(), 60, 0, 72_000,
                    value -> gameplayChanges.add(() -> ParryConfig.PARRY_COOLDOWN.set(value))));
            // Passing false means this group starts collapsed. It is nested inside the timing
            // group rather than added to the tab.
            var shieldCooldown = section(entries, "shield_cooldown", false);
            shieldCooldown.add(decimal(entries, "shield_cooldown_percent", ParryConfig.SHIELD_COOLDOWN_PERCENT.get(),
                    100, 0, 10_000, value -> gameplayChanges.add(() -> ParryConfig.SHIELD_COOLDOWN_PERCENT.set(value))));
            timing.add(shieldCooldown.build());
            timing.add(entries.startBooleanToggle(text("refund_parry_cooldown"), ParryConfig.REFUND_PARRY_COOLDOWN.get())
                    .setDefaultValue(true)
                    .setTooltip(text("refund_parry_cooldown.tooltip"))
                    .setSaveConsumer(value -> gameplayChanges.add(() -> ParryConfig.REFUND_PARRY_COOLDOWN.set(value)))
                    .build());
            general.addEntry(timing.build());
            var reflection = section(entries, "reflection", false);
            reflection.add(entries.startBooleanToggle(text("reflect_damage"), ParryConfig.REFLECT_DAMAGE.get())
                    .setDefaultValue(false)
                    .setTooltip(text("reflect_damage.tooltip"))
                    .setSaveConsumer(value -> gameplayChanges.add(() -> ParryConfig.REFLECT_DAMAGE.set(value)))
                    .build());
            // The multiplier defaults to 1 and accepts 0 through 1000.
            reflection.add(decimal(entries, "reflect_multiplier", ParryConfig.REFLECT_MULTIPLIER.get(), 1, 0, 1000,
                    value -> gameplayChanges.add(() -> ParryConfig.REFLECT_MULTIPLIER.set(value))));
            general.addEntry(reflection.build());
        } else {
            // On a remote server, the general tab holds only this note, and nothing queues
            // gameplay changes.
            general.addEntry(entries.startTextDescription(text("server_managed")).build());
        }

        ConfigCategory datapacks = builder.getOrCreateCategory(text("datapacks"));
        datapacks.addEntry(entries.startTextDescription(text("datapacks_info")).build());
        // Rules are read from ParryItemRules only while an integrated server exists; otherwise the
        // tab explains that a world is required.
        if (server != null) {
            datapacks.addEntry(entries.startTextDescription(
                    text("rule_count", ParryItemRules.rules().size()).copy().withStyle(ChatFormatting.AQUA)).build());
            for (ParryItemRules.Rule rule : ParryItemRules.rules()) {
                // Each rule gets its own collapsible page, titled with its id. The page lists its
                // targets, priority and source, followed by its settings.
                var rulePage = entries.startSubCategory(
                        Component.literal(rule.id().toString()).withStyle(ChatFormatting.GOLD));
                var matching = section(entries, "matching", true);
                for (ParryItemRules.Target target : rule.targets()) {
                    matching.add(entries.startTextDescription(
                            Component.literal(target.toString()).withStyle(ChatFormatting.AQUA)).build());
                }
                matching.add(entries.startTextDescription(text("rule_priority", rule.priority())).build());
                matching.add(entries.startTextDescription(text("rule_source", rule.source())).build());
                rulePage.add(matching.build());
                // Appends the rule's settings JSON to the page as read-only lines.
                describe(entries, rulePage, rule.settings());
                datapacks.addEntry(rulePage.build());
            }
        } else {
            datapacks.addEntry(entries.startTextDescription(text("rules_world_required")).build());
        }

        ConfigCategory client = builder.getOrCreateCategory(text("client"));
        var input = section(entries, "controls", true);
        input.add(entries.startBooleanToggle(text("release_attack"), ParryClientConfig.PARRY_ON_RELEASE_ATTACK.get())
                .setDefaultValue(false)
                .setTooltip(text("release_attack.tooltip"))
                .setSaveConsumer(ParryClientConfig.PARRY_ON_RELEASE_ATTACK::set)
                .build());
        // The release window slider covers 1 to 100 ticks, defaults to 3, and shows its value
        // through the ticks translation.
        input.add(entries.startIntSlider(text("release_ticks"),
                        ParryClientConfig.PARRY_RELEASE_ATTACK_TICKS.get(), 1, 100)
                .setDefaultValue(3)
                .setTextGetter(value -> text("ticks", value))
                .setTooltip(text("release_ticks.tooltip"))
                .setSaveConsumer(ParryClientConfig.PARRY_RELEASE_ATTACK_TICKS::set)
                .build());
        client.addEntry(input.build());

        var camera = section(entries, "camera", false)
                .setTooltip(text("camera.tooltip"));
        camera.add(entries.startBooleanToggle(text("camera_enabled"), ParryClientConfig.ENABLED.get())
                .setDefaultValue(true).setSaveConsumer(ParryClientConfig.ENABLED::set).build());
        // Each camera field passes its own default and range; intensity, for example, defaults to
        // 1 within 0 to 2.
        camera.add(decimal(entries, "camera_intensity", ParryClientConfig.INTENSITY.get(), 1, 0, 2,
                ParryClientConfig.INTENSITY::set));
        camera.add(decimal(entries, "camera_duration", ParryClientConfig.DURATION.get(), 0.3, 0.1, 1,
                ParryClientConfig.DURATION::set));
        camera.add(decimal(entries, "third_person_scale", ParryClientConfig.THIRD_PERSON_SCALE.get(), 0.45, 0, 1,
                ParryClientConfig.THIRD_PERSON_SCALE::set));
        client.addEntry(camera.build());

        var audio = section(entries, "sounds", true);
        volume(audio, entries, "block_volume", ParryClientConfig.BLOCK_SOUND_VOLUME.get(),
                ParryClientConfig.BLOCK_SOUND_VOLUME::set);
        volume(audio, entries, "parry_volume", ParryClientConfig.PARRY_SOUND_VOLUME.get(),
                ParryClientConfig.PARRY_SOUND_VOLUME::set);
        client.addEntry(audio.build());

        var visuals = section(entries, "visuals", true);
        // The opacity is stored as a fraction but edited as a percent from 0 to 30. A stored 0.15
        // rounds to a slider value of 15 and is saved back as 15 / 100.0 = 0.15.
        visuals.add(entries.startIntSlider(text("flash_opacity"),
                        (int) Math.round(ParryClientConfig.PARRY_FLASH_OPACITY.get() * 100), 0, 30)
                .setDefaultValue(15)
                .setTextGetter(percent -> text("volume", percent))
                .setTooltip(text("flash_opacity.tooltip"))
                .setSaveConsumer(percent -> ParryClientConfig.PARRY_FLASH_OPACITY.set(percent / 100.0))
                .build());
        visuals.add(entries.startBooleanToggle(text("hit_stop"), ParryClientConfig.HIT_STOP_ENABLED.get())
                .setDefaultValue(true)
                .setTooltip(text("hit_stop.tooltip"))
                .setSaveConsumer(ParryClientConfig.HIT_STOP_ENABLED::set)
                .build());
        client.addEntry(visuals.build());

        // The screen opens on the gameplay tab when it can be edited, and otherwise on the client
        // tab.
        builder.setFallbackCategory(serverEditable ? general : client).alwaysShowTabs();
        return builder.build();
    }

    private static SubCategoryBuilder section(ConfigEntryBuilder entries, String key, boolean expanded) {
        // Every group title is gold; the flag only decides whether the group starts expanded.
        return entries.startSubCategory(text(key).copy().withStyle(ChatFormatting.GOLD)).setExpanded(expanded);
    }

    /**
     * Lists a rule's profile settings as read-only text, nesting object values one level deep.
     */
    private static void describe(ConfigEntryBuilder entries, SubCategoryBuilder parent, JsonObject settings) {
        // Top-level object values become a subcategory with one line per field, and any other
        // value becomes a single line. Values inside a nested object go straight to describeValue,
        // so they must be JSON primitives.
        for (var section : settings.entrySet()) {
            if (section.getValue().isJsonObject()) {
                var group = entries.startSubCategory(text("profile." + section.getKey()));
                for (var field : section.getValue().getAsJsonObject().entrySet()) {
                    group.add(entries.startTextDescription(text("rule_field",
                            text("profile." + field.getKey()), describeValue(field.getKey(), field.getValue()))).build());
                }
                parent.add(group.build());
            } else {
                parent.add(entries.startTextDescription(text("rule_field",
                        text("profile." + section.getKey()), describeValue(section.getKey(), section.getValue()))).build());
            }
        }
    }

    /**
     * Booleans map to on/off, a "mode" value maps to the translation profile.mode.<value>, an
     * empty string shows the muted text, and anything else is shown literally. getAsJsonPrimitive
     * requires a primitive value.
     */
    private static Component describeValue(String key, JsonElement value) {
        if (value.getAsJsonPrimitive().isBoolean()) return text(value.getAsBoolean() ? "on" : "off");
        if (key.equals("mode")) return text("profile.mode." + value.getAsString());
        return value.getAsString().isEmpty() ? text("muted") : Component.literal(value.getAsString());
    }

    private static void volume(SubCategoryBuilder category, ConfigEntryBuilder entries,
                               String key, double value, java.util.function.Consumer<Double> save) {
        // The volume is stored as a multiplier but edited as a percent from 0 to 200. A stored 1.0
        // shows as 100 and is saved back as 100 / 100.0 = 1.0.
        category.add(entries.startIntSlider(text(key), (int) Math.round(value * 100), 0, 200)
                .setDefaultValue(100)
                .setTextGetter(percent -> text("volume", percent))
                .setTooltip(text("volume.tooltip"))
                .setSaveConsumer(percent -> save.accept(percent / 100.0))
                .build());
    }

    private static AbstractConfigListEntry<Double> decimal(ConfigEntryBuilder entries, String key, double value,
                                                           double defaultValue, double min, double max,
                                                           java.util.function.Consumer<Double> save) {
        // Besides setMin and setMax, the error supplier rejects NaN and infinities and shows both
        // bounds in its message. The save consumer receives the value only at save time.
        return entries.startDoubleField(text(key), value)
                .setDefaultValue(defaultValue)
                .setMin(min).setMax(max)
                .setTooltip(text(key + ".tooltip"))
                .setErrorSupplier(edited -> Double.isFinite(edited)
                        && edited >= min && edited <= max
                        ? Optional.empty()
                        : Optional.of(text("invalid_number", min, max)))
                .setSaveConsumer(save)
                .build();
    }
}
