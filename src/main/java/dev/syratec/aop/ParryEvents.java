/*
 * Wires the parry lifecycle into server events. On a key press, activate opens a window once the
 * player, the item and the modifiers pass. On a hit, incomingDamage cancels it at once, defers it
 * through ParryPendingDamage until a facing check resolves, or lets it through. Before claiming
 * the window, completeParry checks everything again, then fires the effects, a success packet,
 * reflection and accessory callbacks. The tick handler advances pending damage and each ParryState
 * and syncs cooldowns to the client, while login, respawn, clone, logout and server stop reset or
 * drop per-player state.
 */
package dev.syratec.aop;

import dev.syratec.aop.api.ParryApi;
import dev.syratec.aop.api.ParryModifiers;
import dev.syratec.aop.compat.NeoOriginsCompat;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Game-event hooks that drive the lifecycle of parrying. */
public final class ParryEvents {
	private ParryEvents() {}

	@SubscribeEvent
	public static void reload(AddReloadListenerEvent event) {
		event.addListener(new ParryItemRules.ReloadListener());
	}

	/** Opens a parry window for the player with the selected item. */
	public static void activate(ServerPlayer player) {
		// Every rejection returns silently, so a refused press produces no swing, sound or packet.
		if (player instanceof FakePlayer || !player.isAlive() || player.isSpectator() || !canParry(player)) return;
		ParryItemRules.Activation activation = ParryItemRules.select(player);
		if (activation == null) return;
		ParryModifiers modifiers = resolveAccessories(player, activation).modifiers();
		if (!modifiers.isEnabled()) return;
		ParryState state = player.getData(ParryMod.PARRY_STATE);
		long now = player.serverLevel().getGameTime();
		// ParryState.activate gets the window and cooldown lengths and the current game time, and
		// it may refuse. The activation is recorded only after it accepts, so a refused press
		// leaves the earlier activation in place.
		if (!state.activate(modifiers.windowTicks(), modifiers.cooldownTicks(), now)) return;

		state.activation(activation);
		player.swing(activation.hand(), false);
		ParrySounds.play(player, activation.profile().activationSound(), false);
		PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new ParryNetwork.Animation(player.getId()));
	}

	@SubscribeEvent
	public static void incomingDamage(LivingIncomingDamageEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer) return;
		// Damage being replayed from the queue or dealt by a reflection must not re-enter this
		// handler, or it would be queued or parried a second time.
		if (ParryPendingDamage.isReplaying(player) || ParryReflection.isReflecting()) return;
		if (event.getSource().is(DamageTypes.FELL_OUT_OF_WORLD)) return;
		// When ParryPendingDamage takes the hit into its queue, the event is cancelled here,
		// before any window check.
		if (ParryPendingDamage.queue(player, event.getSource(), event.getOriginalAmount())) {
			event.setCanceled(true);
			return;
		}
		if (!canParry(player)) return;

		ParryState state = player.getData(ParryMod.PARRY_STATE);
		if (!state.isActive()) return;
		ParryItemRules.Activation activation = state.activation();
		if (activation == null || !activation.stillHeld(player)) return;

		ParryModifiers modifiers = resolveAccessories(player, activation).modifiers();
		if (!modifiers.canBlock(event.getSource())) return;
		// A null view target means there is no entity to face, so the parry resolves now;
		// otherwise the outcome waits on ParryPendingDamage.
		Entity facingEntity = ParryFacing.viewTarget(event.getSource());
		if (facingEntity == null) {
			if (completeParry(player, state, event.getSource(), event.getOriginalAmount())) {
				event.setCanceled(true);
			}
			return;
		}
		// The deferred check only completes the parry if the player still holds this same state.
		if (ParryPendingDamage.request(player, state, event.getSource(), event.getOriginalAmount(), facingEntity,
				() -> player.getData(ParryMod.PARRY_STATE) == state
						&& completeParry(player, state, event.getSource(), event.getOriginalAmount()))) {
			event.setCanceled(true);
		}
	}

	/** Claims the window and builds every successful-parry effect once. */
	private static boolean completeParry(ServerPlayer player, ParryState state, DamageSource source, float amount) {
		// Compat, held item and modifiers are checked again because a deferred call can run ticks
		// after the hit, when any of them may have changed.
		if (!canParry(player)) return false;
		ParryItemRules.Activation activation = state.activation();
		if (activation == null || !activation.stillHeld(player)) return false;

		ParryApi.Resolved resolved = resolveAccessories(player, activation);
		ParryModifiers modifiers = resolved.modifiers();
		if (!modifiers.isEnabled() || !modifiers.canBlock(source)) return false;
		// The window is claimed only after every check passes, so a rejected hit leaves the window
		// open for a later one.
		if (!state.parry(modifiers.refundCooldown())) return false;

		ParryEffects.play(player, source, activation, modifiers);
		PacketDistributor.sendToPlayer(player, new ParryNetwork.Success(amount));
		ParryReflection.reflect(player, source, amount, activation.profile());
		resolved.onSuccess(source);
		return true;
	}

	private static ParryApi.Resolved resolveAccessories(ServerPlayer player, ParryItemRules.Activation activation) {
		ParryProfile profile = activation.profile();
		// Accessory modifiers start from the cooldown fixed at press time, plus the profile's
		// window and refund.
		return ParryApi.resolve(player, activation.cooldown(), profile.window(), profile.refund());
	}

	private static boolean canParry(ServerPlayer player) {
		// When that mod is not loaded, every player may parry.
		return !ModList.get().isLoaded("neoorigins") || NeoOriginsCompat.canParry(player);
	}

	@SubscribeEvent
	public static void tick(ServerTickEvent.Post event) {
		ParryPendingDamage.tick();
		for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
			if (!player.hasData(ParryMod.PARRY_STATE)) continue;
			ParryState state = player.getData(ParryMod.PARRY_STATE);
			state.tick();
			// Only players that already have a state are ticked. A Cooldown packet goes out only
			// when consumeCooldownUpdate reports a flagged change, not on every tick.
			if (state.consumeCooldownUpdate()) {
				PacketDistributor.sendToPlayer(player, new ParryNetwork.Cooldown(
						state.cooldownTicks(), state.cooldownDuration()));
			}
		}
	}

	@SubscribeEvent
	public static void login(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) ParryPendingDamage.discard(player);
		// Each login starts with a fresh state and no queued damage.
		event.getEntity().setData(ParryMod.PARRY_STATE, new ParryState());
	}

	@SubscribeEvent
	public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) ParryPendingDamage.discard(player);
		// The return from the End also respawns, after a clone that kept the state.
		if (!event.isEndConquered()) event.getEntity().setData(ParryMod.PARRY_STATE, new ParryState());
	}

	/** Carries state across a clone that is not a death; a death starts clean. */
	@SubscribeEvent
	public static void clonePlayer(PlayerEvent.Clone event) {
		if (event.getOriginal() instanceof ServerPlayer player) ParryPendingDamage.discard(player);
		// A death clone gets no copy, so the new entity keeps whatever state it has until the
		// respawn handler replaces it.
		if (!event.isWasDeath() && event.getOriginal().hasData(ParryMod.PARRY_STATE)) {
			event.getEntity().setData(ParryMod.PARRY_STATE, event.getOriginal().getData(ParryMod.PARRY_STATE).copy());
		}
	}

	/** Drops the player's queued damage on logout. */
	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) ParryPendingDamage.discard(player);
	}

	/** Clears queued damage and loaded rules once the server has stopped. */
	@SubscribeEvent
	public static void stop(ServerStoppedEvent event) {
		// Both stores are static, so clearing them keeps one server's queue and rules out of the
		// next start in the same process.
		ParryPendingDamage.clear();
		ParryItemRules.clear();
	}
}
