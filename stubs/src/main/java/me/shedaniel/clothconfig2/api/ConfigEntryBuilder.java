// Stand-in for Cloth Config's ConfigEntryBuilder: starts the entry builders the mod's screen uses.
package me.shedaniel.clothconfig2.api;

import java.util.List;

import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;

import net.minecraft.network.chat.Component;

public final class ConfigEntryBuilder {
    public SubCategoryBuilder startSubCategory(Component fieldName) {
        return new SubCategoryBuilder(fieldName);
    }

    public FieldBuilder.StrList startStrList(Component fieldName, List<String> value) {
        return new FieldBuilder.StrList(fieldName, value);
    }

    public FieldBuilder.Plain<Boolean> startBooleanToggle(Component fieldName, boolean value) {
        return new FieldBuilder.Plain<>(fieldName, value);
    }

    public FieldBuilder.Bounded<Integer> startIntSlider(Component fieldName, int value, int min, int max) {
        return new FieldBuilder.Bounded<>(fieldName, value).setMin(min).setMax(max);
    }

    public FieldBuilder.Bounded<Double> startDoubleField(Component fieldName, double value) {
        return new FieldBuilder.Bounded<>(fieldName, value);
    }

    /** A read-only line: its text is both its name and its value. */
    public FieldBuilder.Plain<Component> startTextDescription(Component text) {
        return new FieldBuilder.Plain<>(text, text);
    }
}
