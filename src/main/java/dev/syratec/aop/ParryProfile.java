/*
 * Parry settings as a record, with JSON helpers around it. defaults builds a complete tree from
 * ParryConfig values. merge overlays one JSON object onto another, and validate checks a possibly
 * partial object for unknown keys, wrong types and out-of-range numbers. read turns a complete
 * tree into the record: Gson returns null for a missing key, so read throws NullPointerException
 * unless every field is present, as in a tree built by defaults.
 */
package dev.syratec.aop;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;

public record ParryProfile(boolean enabled, int window, ParryProfile.Cooldown cooldown, boolean refund,
                           boolean reflect, double reflectMultiplier, String activationSound,
                           String successSound) {
    public record Cooldown(String mode, int ticks, double percent, int fallbackTicks) {
        /**
         * In fixed mode, or when no shield is involved, ticks is returned unclamped. Any other
         * mode scales the shield's cooldown; for example, shieldTicks 100 at percent 50 gives
         * floor(50) = 50 ticks.
         */
        public int resolve(boolean shield, Integer shieldTicks) {
            if (!shield || mode.equals("fixed")) return ticks;
            // With no shield cooldown known, fallbackTicks is the base instead.
            double base = shieldTicks == null ? fallbackTicks : shieldTicks;
            // The result is clamped to 0..72000, so percent 10000 on 1000 ticks yields 72000, not
            // 100000.
            return (int)Math.max(0, Math.min(72000, Math.floor(base * percent / 100.0)));
        }
    }

    public static JsonObject defaults() {
        JsonObject root = new JsonObject();
        root.addProperty("enabled", true);
        root.addProperty("parry_window", ParryConfig.PARRY_WINDOW.get());
        root.addProperty("refund_parry_cooldown", ParryConfig.REFUND_PARRY_COOLDOWN.get());
        root.addProperty("reflect_damage", ParryConfig.REFLECT_DAMAGE.get());
        root.addProperty("reflect_multiplier", ParryConfig.REFLECT_MULTIPLIER.get());
        JsonObject cooldown = new JsonObject();
        cooldown.addProperty("mode", "shield_cooldown");
        cooldown.addProperty("ticks", ParryConfig.PARRY_COOLDOWN.get());
        cooldown.addProperty("percent", ParryConfig.SHIELD_COOLDOWN_PERCENT.get());
        // Defaults to the same value as the fixed ticks.
        cooldown.addProperty("fallback_ticks", ParryConfig.PARRY_COOLDOWN.get());
        root.add("cooldown", cooldown);
        JsonObject sounds = new JsonObject();
        sounds.addProperty("activation", "artofparrying:block");
        sounds.addProperty("success", "artofparrying:parry_sound");
        root.add("sounds", sounds);
        return root;
    }

    public static ParryProfile read(JsonObject root) {
        JsonObject cooldown = root.getAsJsonObject("cooldown");
        JsonObject sounds = root.getAsJsonObject("sounds");
        return new ParryProfile(
                root.get("enabled").getAsBoolean(),
                root.get("parry_window").getAsInt(),
                new Cooldown(
                        cooldown.get("mode").getAsString(),
                        cooldown.get("ticks").getAsInt(),
                        cooldown.get("percent").getAsDouble(),
                        cooldown.get("fallback_ticks").getAsInt()),
                root.get("refund_parry_cooldown").getAsBoolean(),
                root.get("reflect_damage").getAsBoolean(),
                root.get("reflect_multiplier").getAsDouble(),
                sounds.get("activation").getAsString(),
                sounds.get("success").getAsString());
    }

    /**
     * Nested objects on both sides are merged recursively; any other value, including arrays,
     * replaces the target entry. For example, target cooldown {mode, ticks 20} with overlay
     * cooldown {ticks 5} keeps mode and sets ticks to 5.
     */
    public static void merge(JsonObject target, JsonObject overlay) {
        for (var entry : overlay.entrySet()) {
            if (entry.getValue().isJsonObject() && target.has(entry.getKey()) && target.get(entry.getKey()).isJsonObject()) {
                merge(target.getAsJsonObject(entry.getKey()), entry.getValue().getAsJsonObject());
            } else {
                // deepCopy keeps the target from sharing elements with the overlay.
                target.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
    }

    /**
     * Every field is optional; only fields that are present are checked, and the first failure
     * throws JsonParseException.
     */
    public static void validate(JsonObject root) {
        keys(root, Set.of("enabled", "parry_window", "refund_parry_cooldown", "reflect_damage",
                "reflect_multiplier", "cooldown", "sounds"));
        bool(root, "enabled");
        bool(root, "refund_parry_cooldown");
        bool(root, "reflect_damage");
        number(root, "parry_window", 1, 72000);
        number(root, "reflect_multiplier", 0, 1000);
        if (root.has("cooldown")) {
            JsonObject cooldown = object(root.get("cooldown"), "cooldown");
            keys(cooldown, Set.of("mode", "ticks", "percent", "fallback_ticks"));
            // string throws first if mode is not a JSON string, so a number there fails on type
            // rather than on value.
            if (cooldown.has("mode") && !Set.of("fixed", "shield_cooldown").contains(string(cooldown.get("mode"), "cooldown.mode"))) {
                throw new com.google.gson.JsonParseException("cooldown.mode must be fixed or shield_cooldown");
            }
            number(cooldown, "ticks", 0, 72000);
            number(cooldown, "percent", 0, 10000);
            number(cooldown, "fallback_ticks", 0, 72000);
        }
        if (root.has("sounds")) {
            JsonObject sounds = object(root.get("sounds"), "sounds");
            keys(sounds, Set.of("activation", "success"));
            for (var entry : sounds.entrySet()) {
                String value = string(entry.getValue(), "sounds." + entry.getKey());
                // An empty sound ID passes; any other value must parse as a ResourceLocation.
                if (!value.isEmpty() && net.minecraft.resources.ResourceLocation.tryParse(value) == null) {
                    throw new com.google.gson.JsonParseException("Invalid sound ID: " + value);
                }
            }
        }
    }

    public static JsonObject object(JsonElement element, String name) {
        if (element == null || !element.isJsonObject()) throw new com.google.gson.JsonParseException(name + " must be an object");
        return element.getAsJsonObject();
    }

    public static String string(JsonElement element, String name) {
        if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
            throw new com.google.gson.JsonParseException(name + " must be a string");
        }
        return element.getAsString();
    }

    private static void bool(JsonObject root, String key) {
        // An absent key passes; a present one must be a JSON boolean, so the string "true" is
        // rejected.
        if (root.has(key) && (!root.get(key).isJsonPrimitive() || !root.getAsJsonPrimitive(key).isBoolean())) {
            throw new com.google.gson.JsonParseException(key + " must be a boolean");
        }
    }

    /**
     * Bounds are inclusive: for parry_window, 1 and 72000 pass and 0 fails.
     */
    public static void number(JsonObject root, String key, double min, double max) {
        if (!root.has(key)) return;
        JsonElement element = root.get(key);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new com.google.gson.JsonParseException(key + " must be a number");
        }
        double value = element.getAsDouble();
        // Also rejects NaN and infinities, which fall outside no numeric comparison.
        if (!Double.isFinite(value) || value < min || value > max) {
            throw new com.google.gson.JsonParseException(key + " must be between " + min + " and " + max);
        }
    }

    public static void keys(JsonObject root, Set<String> allowed) {
        // Reports only the first unknown key met in the object's iteration order.
        for (String key : root.keySet()) if (!allowed.contains(key)) throw new com.google.gson.JsonParseException("Unknown field: " + key);
    }
}
