/*
 * Loads a config file, hands it to a caller that pulls typed values with defaults, then saves it
 * so that absent keys appear on disk. Value holds a mutable setting, and clamp bounds numbers.
 */
package dev.syratec.aop;

import com.electronwill.nightconfig.core.file.FileConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import org.slf4j.LoggerFactory;

public final class FabricConfig {
    private FabricConfig() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T value(FileConfig config, String key, T fallback) {
        // Missing keys get the fallback written in, so the save in load adds them to the file.
        if (!config.contains(key)) {
            config.set(key, fallback);
        }
        Object raw = config.get(key);
        if (fallback instanceof Double) {
            // Any numeric type is accepted, but NaN, infinities or non-numbers give the fallback.
            return raw instanceof Number number && Double.isFinite(number.doubleValue()) ? (T) Double.valueOf(number.doubleValue()) : fallback;
        }
        if (fallback instanceof Integer) {
            // Fractions are truncated toward zero, so a stored 2.7 yields 2.
            return raw instanceof Number number ? (T) Integer.valueOf(number.intValue()) : fallback;
        }
        return fallback.getClass().isInstance(raw) ? (T) raw : fallback;
    }

    public static void load(Path path, Consumer<FileConfig> read) {
        try {
            Files.createDirectories(path.getParent());
            try (FileConfig config = FileConfig.builder(path).sync().build()) {
                config.load();
                read.accept(config);
                config.save();
            }
        } catch (IOException | RuntimeException exception) {
            // Errors are logged, not rethrown, so settings keep whatever the callback applied
            // before the failure.
            LoggerFactory.getLogger("artofparrying").error("Unable to read Art of Parrying configuration {}", path, exception);
        }
    }

    public static final class Value<T> {
        private T value;

        public Value(T initial) {
            value = initial;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static double clamp(double value, double min, double max) {
        // When min exceeds max the result is min, and clamp(5, 0, 3) gives 3.
        return Math.max(min, Math.min(max, value));
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
