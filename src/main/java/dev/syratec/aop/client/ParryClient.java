/*
 * Wires the parry client into NeoForge events. Game-bus handlers react to network events and to
 * tick and render hooks, and the nested ModEvents class handles registration and setup on the mod
 * bus. Handlers hold no logic of their own and forward to the controller, HUD, particles, sound
 * and view helpers. Optional integrations are checked by mod id through ModList at call time, so
 * compat classes are touched only when their mod is loaded.
 */
package dev.syratec.aop.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.syratec.aop.ParryNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client.
 *
 * The event handlers stay thin: each received event is passed straight
 * to the controller and the helper classes.
 */
@EventBusSubscriber(modid = "artofparrying", value = Dist.CLIENT)
public final class ParryClient {
    /**
     * The IN_GAME conflict context limits conflicts to other in-game bindings; the mapping only
     * takes effect once keys registers it.
     */
    public static final KeyMapping PARRY_KEY = new KeyMapping(
            "key.artofparrying.parry_key",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.MOUSE,
            4,
            "key.categories.artofparrying");

    private ParryClient() {
    }

    /** Spawns particles from the received packet. */
    @SubscribeEvent
    public static void impact(ParryNetwork.ImpactEvent event) {
        ParryParticles.spawn(event.burst);
    }

    @SubscribeEvent
    public static void sound(ParryNetwork.SoundEvent event) {
        ParryNetwork.Sound sound = event.sound;
        ParrySoundPlayer.play(sound.sound(), sound.x(), sound.y(), sound.z(), sound.pitch(), sound.success());
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // The request lambda sends the singleton Request packet; the controller decides when to
        // call it, on a key click or an attack release.
        ParryClientController.tick(
                Minecraft.getInstance(),
                PARRY_KEY,
                id -> ModList.get().isLoaded(id),
                () -> PacketDistributor.sendToServer(ParryNetwork.Request.INSTANCE));
    }

    /** Renders the HUD with the partial tick. */
    @SubscribeEvent
    public static void renderHud(RenderGuiEvent.Post event) {
        // The raw partial tick is passed through ParryHudTiming before the HUD uses it.
        ParryHud.render(event.getGuiGraphics(), ParryHudTiming.partialTick(event.getPartialTick()));
    }

    /** Answers the server's visibility check, keeping its correlation id. */
    @SubscribeEvent
    public static void check(ParryNetwork.CheckEvent event) {
        // Echoing requestId back lets the server match this visibility answer to its pending
        // check.
        PacketDistributor.sendToServer(new ParryNetwork.Result(event.requestId(), ParryView.canSee(event.targetId())));
    }

    @SubscribeEvent
    public static void cooldown(ParryNetwork.CooldownEvent event) {
        // Both remaining and total ticks are passed so the HUD can show progress rather than only
        // a count.
        ParryHud.sync(event.remainingTicks(), event.durationTicks());
    }

    /** A successful parry starts the client effects. */
    @SubscribeEvent
    public static void success(ParryNetwork.SuccessEvent event) {
        ParryClientController.success(event.damage(), id -> ModList.get().isLoaded(id));
    }

    /** Plays the parry animation; PlayerAnimator is optional. */
    @SubscribeEvent
    public static void animation(ParryNetwork.AnimationEvent event) {
        // The PlayerAnimator mod id is passed in, and the controller tests it before touching
        // PlayerAnimatorCompat.
        ParryClientController.animation(event.entityId(), id -> ModList.get().isLoaded(id), "playeranimator");
    }

    @EventBusSubscriber(modid = "artofparrying", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        /** Registers the particle providers. */
        @SubscribeEvent
        public static void particles(RegisterParticleProvidersEvent event) {
            // factory::apply adapts each factory to the provider registerSpriteSet expects.
            ParryParticles.register((type, factory) -> event.registerSpriteSet(type, factory::apply));
        }

        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            // Registering here makes PARRY_KEY appear in the controls screen.
            event.register(PARRY_KEY);
        }

        @SubscribeEvent
        public static void setup(FMLClientSetupEvent event) {
            // The config screen factory is registered only when cloth_config is loaded;
            // orElseThrow assumes this mod's own container always exists.
            if (ModList.get().isLoaded("cloth_config")) {
                ModList.get().getModContainerById("artofparrying").orElseThrow()
                        .registerExtensionPoint(IConfigScreenFactory.class, (container, parent) -> ParryConfigScreen.create(parent));
            }
            if (ModList.get().isLoaded("playeranimator")) {
                // enqueueWork defers the PlayerAnimator setup to the main thread after the
                // parallel setup phase.
                event.enqueueWork(PlayerAnimatorCompat::setup);
            }
        }
    }
}
