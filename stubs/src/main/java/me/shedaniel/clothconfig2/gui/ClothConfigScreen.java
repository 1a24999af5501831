// Stand-in for Cloth Config's screen: holds the tabs and entries, and saves only when no entry is in error.
package me.shedaniel.clothconfig2.gui;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClothConfigScreen extends Screen {
    private final List<ConfigCategory> categories;
    private final ConfigCategory selectedCategory;
    private final Runnable savingRunnable;

    public ClothConfigScreen(Component title, List<ConfigCategory> categories, ConfigCategory selectedCategory,
                             Runnable savingRunnable) {
        super(title);
        this.categories = categories;
        this.selectedCategory = selectedCategory;
        this.savingRunnable = savingRunnable;
    }

    public List<ConfigCategory> getCategories() {
        return categories;
    }

    /** The tab the screen opens on. */
    public ConfigCategory getSelectedCategory() {
        return selectedCategory;
    }

    /** Host: every entry, each sub-category followed by its children. */
    public Stream<AbstractConfigListEntry<?>> entries() {
        return categories.stream().flatMap(category -> category.getEntries().stream()).flatMap(ClothConfigScreen::withChildren);
    }

    /** Host: the first entry whose shown name is this text. */
    @SuppressWarnings("unchecked")
    public <T> AbstractConfigListEntry<T> find(String fieldName) {
        return (AbstractConfigListEntry<T>) entries().filter(entry -> entry.getFieldName().getString().equals(fieldName))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No entry " + fieldName));
    }

    public Optional<Component> getError() {
        return entries().map(AbstractConfigListEntry::getError).flatMap(Optional::stream).findFirst();
    }

    /** The save button: refused (false) while an entry shows an error. */
    public boolean save() {
        if (getError().isPresent()) return false;
        categories.forEach(category -> category.getEntries().forEach(AbstractConfigListEntry::save));
        savingRunnable.run();
        return true;
    }

    private static Stream<AbstractConfigListEntry<?>> withChildren(AbstractConfigListEntry<?> entry) {
        Stream<AbstractConfigListEntry<?>> children = entry.getValue() instanceof List<?> list
                ? list.stream().filter(AbstractConfigListEntry.class::isInstance)
                        .flatMap(child -> withChildren((AbstractConfigListEntry<?>) child))
                : Stream.empty();
        return Stream.concat(Stream.of(entry), children);
    }
}
