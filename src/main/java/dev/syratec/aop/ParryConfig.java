/*
 * Builds a NeoForge config spec in a static initializer, with every option under a "general"
 * section, and keeps a public static handle for each option so other code can read its value. The
 * parry whitelist is checked entry by entry with ParryItemRules::validSelector. save() writes the
 * spec's current values back out.
 */
package dev.syratec.aop;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ParryConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue PARRY_COOLDOWN;
    public static final ModConfigSpec.DoubleValue PARRY_WINDOW;
    public static final ModConfigSpec.BooleanValue REFUND_PARRY_COOLDOWN;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> WHITELIST;
    public static final ModConfigSpec.DoubleValue SHIELD_COOLDOWN_PERCENT;
    public static final ModConfigSpec.BooleanValue REFLECT_DAMAGE;
    public static final ModConfigSpec.DoubleValue REFLECT_MULTIPLIER;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Every key defined before the matching pop lands in the "general" section, and pop must
        // come before build.
        builder.push("general");
        PARRY_COOLDOWN = builder.comment("Parry cooldown in ticks. 0 disables the cooldown.")
                .defineInRange("parry_cooldown", 60.0, 0.0, 72000.0);
        // The minimum of 1 keeps the parry window from ever being zero ticks.
        PARRY_WINDOW = builder.comment("Time available to parry after activation, in ticks.")
                .defineInRange("parry_window", 10.0, 1.0, 72000.0);
        REFUND_PARRY_COOLDOWN = builder.comment("Reset the parry cooldown on success.")
                .define("refund_parry_cooldown", true);
        // An empty list is a valid value. Each entry must pass validSelector.
        WHITELIST = builder.comment(
                        "Allowed item IDs or #tags. Leave empty to allow all items and empty hands.")
                .defineListAllowEmpty("parry_whitelist", List.of(), ParryItemRules::validSelector);
        // For example, 50.0 means half of the shield's own cooldown and 200.0 means double it.
        SHIELD_COOLDOWN_PERCENT = builder.comment(
                        "Shield parry cooldown as a percentage of the shield's cooldown.")
                .defineInRange("shield_cooldown_percent", 100.0, 0.0, 10000.0);
        REFLECT_DAMAGE = builder.comment(
                        "Return damage to the attacker after a successful parry.")
                .define("reflect_damage", false);
        // A value of 0.0 returns no damage, even while reflection is switched on.
        REFLECT_MULTIPLIER = builder.comment(
                        "Reflected damage multiplier. 1.0 returns 100%.")
                .defineInRange("reflect_multiplier", 1.0, 0.0, 1000.0);
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Writes the values set through these handles back to the config file.
     */
    public static void save() {
        SPEC.save();
    }

    /**
     * Prevents instances, since the class only holds static handles.
     */
    private ParryConfig() {
    }
}
