/*
 * Bootstraps the mod by declaring deferred registers for sound events, particle types and a
 * per-entity data attachment. The constructor attaches those registers to the mod event bus and
 * loads optional integrations. It then registers the common and client config files and wires up
 * networking and the game-bus event handlers.
 */
package dev.syratec.aop;

import dev.syratec.aop.client.ParryClientConfig;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@Mod(ParryMod.MODID)
public final class ParryMod {
    public static final String MODID = "artofparrying";
    private static final DeferredRegister<net.minecraft.sounds.SoundEvent> SOUNDS = DeferredRegister.create(
            Registries.SOUND_EVENT,
            MODID);
    private static final DeferredRegister<net.minecraft.core.particles.ParticleType<?>> PARTICLES = DeferredRegister
            .create(Registries.PARTICLE_TYPE, MODID);
    /**
     * Passing false to SimpleParticleType keeps these particles subject to the client's particle
     * limit setting.
     */
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>, SimpleParticleType> IRON_SPARK = PARTICLES
            .register(
                    "iron_spark",
                    () -> new SimpleParticleType(false));
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>, SimpleParticleType> SPARK_FLASH = PARTICLES
            .register(
                    "spark_flash",
                    () -> new SimpleParticleType(false));
    public static final DeferredHolder<net.minecraft.core.particles.ParticleType<?>, SimpleParticleType> HAND_PARRY_PARTICLE = PARTICLES
            .register(
                    "hand_parry",
                    () -> new SimpleParticleType(false));
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS = DeferredRegister
            .create(NeoForgeRegistries.ATTACHMENT_TYPES, MODID);

    /**
     * Variable-range events scale their audible distance with playback volume; the registry name
     * and the event location share one path, e.g. "block" becomes artofparrying:block.
     */
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> BLOCK_SOUND = SOUNDS
            .register("block", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(id("block")));

    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> PARRY_SOUND = SOUNDS
            .register("parry_sound", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(id("parry_sound")));
    public static final DeferredHolder<net.minecraft.sounds.SoundEvent, net.minecraft.sounds.SoundEvent> HAND_PARRY_SOUND = SOUNDS
            .register("hand_parry", () -> net.minecraft.sounds.SoundEvent.createVariableRangeEvent(id("hand_parry")));
    /**
     * Each holder gets a fresh ParryState from ParryState::new on first access; no serializer is
     * configured, so the state is not saved with the holder.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<ParryState>> PARRY_STATE = ATTACHMENTS.register(
            "parry_state", () -> AttachmentType.builder(ParryState::new).build());

    public ParryMod(IEventBus modBus, ModContainer container) {
        // The deferred registers must be attached here, during construction, or none of their
        // entries are registered and the holders above never bind.
        SOUNDS.register(modBus);
        PARTICLES.register(modBus);
        ATTACHMENTS.register(modBus);
        // The compat classes are only referenced inside these checks, so each one loads only when
        // its optional mod is present.
        if (ModList.get().isLoaded("curios")) {
            dev.syratec.aop.compat.CuriosCompat.register();
        }
        if (ModList.get().isLoaded("neoorigins")) {
            dev.syratec.aop.compat.NeoOriginsCompat.register(modBus);
        }
        container.registerConfig(ModConfig.Type.COMMON, ParryConfig.SPEC, "artofparrying.toml");
        container.registerConfig(ModConfig.Type.CLIENT, ParryClientConfig.SPEC, "artofparrying-client.toml");
        modBus.addListener(ParryNetwork::register);
        // Registering the class object subscribes its static handler methods on the game bus,
        // unlike the single-method listener on the mod bus just above.
        NeoForge.EVENT_BUS.register(ParryEvents.class);
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
