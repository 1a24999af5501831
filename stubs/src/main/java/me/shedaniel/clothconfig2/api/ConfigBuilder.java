// Stand-in for Cloth Config's ConfigBuilder: collects the tabs and the saving runnable, and builds the screen.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ConfigBuilder {
    private Component title = Component.literal("");
    private Runnable savingRunnable = () -> { };
    private ConfigCategory fallbackCategory;
    private final List<ConfigCategory> categories = new ArrayList<>();
    private final ConfigEntryBuilder entryBuilder = new ConfigEntryBuilder();

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    // The host opens and closes screens itself, so the parent is not kept.
    public ConfigBuilder setParentScreen(Screen parent) {
        return this;
    }

    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    // Nothing is drawn in the host, so the background and tab-bar options change nothing.
    public ConfigBuilder transparentBackground() {
        return this;
    }

    public ConfigBuilder alwaysShowTabs() {
        return this;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return entryBuilder;
    }

    /** Tabs are told apart by their shown text. */
    public ConfigCategory getOrCreateCategory(Component name) {
        for (ConfigCategory category : categories) {
            if (category.getName().getString().equals(name.getString())) return category;
        }
        ConfigCategory category = new ConfigCategory(name);
        categories.add(category);
        return category;
    }

    public ConfigBuilder setFallbackCategory(ConfigCategory category) {
        this.fallbackCategory = category;
        return this;
    }

    public Screen build() {
        return new ClothConfigScreen(title, List.copyOf(categories),
                fallbackCategory != null ? fallbackCategory : categories.get(0), savingRunnable);
    }
}
