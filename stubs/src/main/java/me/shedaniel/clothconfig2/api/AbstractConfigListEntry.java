// Stand-in for Cloth Config's AbstractConfigListEntry: an editable value with its builder's checks and save consumer.
package me.shedaniel.clothconfig2.api;

import java.util.Optional;

import net.minecraft.network.chat.Component;

public class AbstractConfigListEntry<T> {
    private final FieldBuilder<T, ?> builder;
    private T value;

    AbstractConfigListEntry(FieldBuilder<T, ?> builder) {
        this.builder = builder;
        this.value = builder.value;
    }

    public Component getFieldName() {
        return builder.fieldName;
    }

    public Optional<Component> getTooltip() {
        return Optional.ofNullable(builder.tooltip);
    }

    public T getValue() {
        return value;
    }

    /** Host: what the user typed or picked. */
    public void setValue(T value) {
        this.value = value;
    }

    /** The value as shown: through the text getter when there is one. */
    public Component getValueText() {
        return builder.textGetter != null ? builder.textGetter.apply(value) : Component.literal(String.valueOf(value));
    }

    public Optional<Component> getError() {
        return builder.errorSuppliers.stream().map(check -> check.apply(value)).flatMap(Optional::stream).findFirst();
    }

    public void save() {
        if (builder.saveConsumer != null) builder.saveConsumer.accept(value);
    }
}
