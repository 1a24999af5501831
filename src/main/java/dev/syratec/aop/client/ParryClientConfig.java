/*
 * Builds one NeoForge client config spec in a static initializer and groups its options into
 * cameraoverhaul, controls, sounds and visuals sections with push and pop. Each field is a public
 * handle that other client classes read with get() on demand. The ranges given to defineInRange
 * bound every value the config can hold.
 */
package dev.syratec.aop.client;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client parry settings: camera, controls, sounds and visual effects. */
public final class ParryClientConfig {
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.DoubleValue INTENSITY;
    public static final ModConfigSpec.DoubleValue DURATION;
    public static final ModConfigSpec.DoubleValue THIRD_PERSON_SCALE;
    public static final ModConfigSpec.BooleanValue PARRY_ON_RELEASE_ATTACK;
    public static final ModConfigSpec.IntValue PARRY_RELEASE_ATTACK_TICKS;
    public static final ModConfigSpec.DoubleValue BLOCK_SOUND_VOLUME;
    public static final ModConfigSpec.DoubleValue PARRY_SOUND_VOLUME;
    public static final ModConfigSpec.DoubleValue PARRY_FLASH_OPACITY;
    public static final ModConfigSpec.BooleanValue HIT_STOP_ENABLED;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Each push is matched by a pop before the next section starts; otherwise later keys would
        // nest under this section.
        builder.push("cameraoverhaul");
        ENABLED = builder.comment("Enable parry camera feedback. Requires CameraOverhaul.").define("enabled", true);
        // CameraOverhaulCompat treats intensity 0 as disabled and skips triggering, so 0 turns the
        // feedback off entirely.
        INTENSITY = builder.comment("First-person camera intensity. 0 disables feedback.")
                .defineInRange("intensity", 1.0, 0.0, 2.0);
        DURATION = builder.comment("Camera recoil duration in seconds.")
                .defineInRange("duration_seconds", 0.3, 0.1, 1.0);
        // Multiplies intensity in third person; 0.45 with intensity 1.0 yields 0.45 overall.
        THIRD_PERSON_SCALE = builder.comment("Third-person intensity relative to first person. 0 disables feedback.")
                .defineInRange("third_person_scale", 0.45, 0.0, 1.0);
        builder.pop();
        builder.push("controls");
        // When false, ParryClientController neither counts nor resets the attack-hold counter.
        PARRY_ON_RELEASE_ATTACK = builder
                .comment("Trigger parry when releasing the attack key after holding it.")
                .define("parry_on_release_attack", false);
        // The controller compares held ticks with >=, so the default 3 fires only after attack was
        // held for at least three client ticks and then released.
        PARRY_RELEASE_ATTACK_TICKS = builder
                .comment("Required attack-key hold time in ticks.")
                .defineInRange("parry_release_attack_ticks", 3, 1, 100);
        builder.pop();
        builder.push("sounds");
        BLOCK_SOUND_VOLUME = builder.comment("Parry swing sound volume. Set to 0 to mute.")
                .defineInRange("block_volume", 1.0, 0.0, 2.0);
        PARRY_SOUND_VOLUME = builder.comment("Successful parry sound volume. Set to 0 to mute.")
                .defineInRange("parry_volume", 1.0, 0.0, 2.0);
        builder.pop();
        builder.push("visuals");
        // The upper bound 0.3 caps peak opacity at 0.6, given the doubling stated in the comment.
        PARRY_FLASH_OPACITY = builder
                .comment("Parry white flash strength. Peak opacity is twice this value. "
                        + "0 disables it; damage changes duration only.")
                .defineInRange("flash_opacity", 0.15, 0.0, 0.3);
        HIT_STOP_ENABLED = builder
                .comment("Briefly hold the local parry animation on impact. Does not pause gameplay.")
                .define("hit_stop", true);
        builder.pop();
        // The spec is built only after every value is defined, which is why all handles can be
        // final.
        SPEC = builder.build();
    }

    private ParryClientConfig() {
    }

    /** Saves the current config values. */
    public static void save() {
        // Delegates to the spec, writing the current in-memory values out.
        SPEC.save();
    }
}
