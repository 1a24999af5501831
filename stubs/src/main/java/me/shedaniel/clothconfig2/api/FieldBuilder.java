// Stand-in for Cloth Config's entry builders: the shared setters, plus the plain, number and string-list kinds.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

@SuppressWarnings("unchecked")
public class FieldBuilder<T, S extends FieldBuilder<T, S>> {
    final Component fieldName;
    protected T value;
    Component tooltip;
    Consumer<T> saveConsumer;
    Function<T, Component> textGetter;
    // Every check of the entry; the first error found is the one shown.
    final List<Function<T, Optional<Component>>> errorSuppliers = new ArrayList<>();

    protected FieldBuilder(Component fieldName, T value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    // Defaults only feed the reset button and expansion only the layout; nothing is drawn here.
    public S setDefaultValue(T defaultValue) {
        return (S) this;
    }

    public S setExpanded(boolean expanded) {
        return (S) this;
    }

    public S setTooltip(Component tooltip) {
        this.tooltip = tooltip;
        return (S) this;
    }

    public S setErrorSupplier(Function<T, Optional<Component>> errorSupplier) {
        errorSuppliers.add(errorSupplier);
        return (S) this;
    }

    public S setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return (S) this;
    }

    public S setTextGetter(Function<T, Component> textGetter) {
        this.textGetter = textGetter;
        return (S) this;
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(this);
    }

    /** A toggle or a text line. */
    public static final class Plain<T> extends FieldBuilder<T, Plain<T>> {
        Plain(Component fieldName, T value) {
            super(fieldName, value);
        }
    }

    /** A number field or slider; a value outside its bounds is an error. */
    public static final class Bounded<T extends Comparable<T>> extends FieldBuilder<T, Bounded<T>> {
        private T min;
        private T max;

        Bounded(Component fieldName, T value) {
            super(fieldName, value);
        }

        public Bounded<T> setMin(T min) {
            this.min = min;
            return this;
        }

        public Bounded<T> setMax(T max) {
            this.max = max;
            return this;
        }

        @Override
        public AbstractConfigListEntry<T> build() {
            // Added last, so the caller's own error supplier is the one whose message shows.
            setErrorSupplier(v -> min != null && v.compareTo(min) < 0 || max != null && v.compareTo(max) > 0
                    ? Optional.of(Component.literal("Out of range " + min + ".." + max)) : Optional.empty());
            return super.build();
        }
    }

    /** A list of strings, each cell checked on its own. */
    public static final class StrList extends FieldBuilder<List<String>, StrList> {
        StrList(Component fieldName, List<String> value) {
            super(fieldName, value);
        }

        public StrList setCellErrorSupplier(Function<String, Optional<Component>> cellErrorSupplier) {
            return setErrorSupplier(cells -> cells.stream().map(cellErrorSupplier).flatMap(Optional::stream).findFirst());
        }
    }
}
