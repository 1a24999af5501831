// Stand-in for NeoForge's ModConfigSpec: typed values kept in a TOML file through night-config.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

public final class ModConfigSpec {
    static {
        // New files list their values in the order they were defined.
        Config.setInsertionOrderPreserved(true);
    }

    private final List<ConfigValue<?>> values;
    private CommentedConfig config;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Host: reads the file, puts defaults in for missing or wrong values, clamps ranges, drops bad list entries, writes it back. */
    public synchronized void load(Path file) {
        this.file = file;
        config = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.READ_NOTHING);
        for (ConfigValue<?> value : values) {
            value.load(config);
        }
        save();
    }

    /** Writes the current values, with their comments, to the file they were loaded from. */
    public synchronized void save() {
        if (file == null) return;
        for (ConfigValue<?> value : values) {
            config.set(value.path, value.value);
            if (value.comment != null) config.setComment(value.path, value.comment);
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final Function<Object, T> correct;
        private volatile T value;

        ConfigValue(List<String> path, String comment, T defaultValue, Function<Object, T> correct) {
            this.path = path;
            this.comment = comment;
            this.value = defaultValue;
            this.correct = correct;
        }

        private void load(CommentedConfig config) {
            Object raw = config.get(path);
            value = correct.apply(raw);
        }

        /**
         * Before load this returns the default given to the builder, whereas NeoForge's
         * ConfigValue.get throws IllegalStateException until the config is loaded.
         */
        public T get() {
            return value;
        }

        /**
         * Unlike NeoForge, which refuses a set before the config is loaded, this accepts one; a
         * later load then replaces it with the file's value or the default.
         */
        public void set(T value) {
            this.value = value;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, raw -> raw instanceof Boolean b ? b : defaultValue);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue,
                    raw -> raw instanceof Number n ? Math.max(min, Math.min(max, n.doubleValue())) : defaultValue);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue,
                    raw -> raw instanceof Number n ? (int) Math.max(min, Math.min(max, n.longValue())) : defaultValue);
        }
    }

    public static final class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            // A leading space makes night-config write "# text".
            this.comment = " " + comment;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), take(null), defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), take(" Range: " + min + " ~ " + max), defaultValue, min, max));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), take(" Range: " + min + " ~ " + max), defaultValue, min, max));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path(name), take(null), defaultValue,
                    raw -> raw instanceof List<?> list ? (List<? extends T>) list.stream().filter(elementValidator).toList() : defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return List.copyOf(path);
        }

        // The pending comment belongs to the next value only; the range line joins it.
        private String take(String extra) {
            String text = comment == null ? extra : extra == null ? comment : comment + "\n" + extra;
            comment = null;
            return text;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }
}
