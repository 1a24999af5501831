// Stand-in for Cloth Config's SubCategoryBuilder: a collapsible group whose entry checks and saves its children.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.FieldBuilder;

import net.minecraft.network.chat.Component;

public final class SubCategoryBuilder extends FieldBuilder<List<AbstractConfigListEntry<?>>, SubCategoryBuilder> {
    public SubCategoryBuilder(Component fieldName) {
        super(fieldName, new ArrayList<>());
        setErrorSupplier(children -> children.stream().map(AbstractConfigListEntry::getError).flatMap(Optional::stream).findFirst());
        setSaveConsumer(children -> children.forEach(AbstractConfigListEntry::save));
    }

    public boolean add(AbstractConfigListEntry<?> entry) {
        return value.add(entry);
    }
}
