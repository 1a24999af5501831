/*
 * Decides which held item a parry uses and what settings it gets. A reload listener parses every
 * datapack JSON under parry into Rule records and swaps them into a volatile list. resolve starts
 * from ParryProfile defaults and merges every rule whose targets match a stack. select picks a
 * hand, and candidate builds an Activation holding that stack, its profile and the cooldown fixed
 * at press time; ParryEvents later checks it with stillHeld. The config whitelist and the shield
 * cooldown gate both selection and stillHeld.
 */
package dev.syratec.aop;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.UseAnim;

import org.slf4j.LoggerFactory;

/**
 * Finds the item that started a parry, and resolves its settings with the
 * datapack rules that target it.
 */
public final class ParryItemRules {
	private static final Pattern WEAPON_NAMES = Pattern.compile("anchor|axe|blade|claw|claymore|cutlass|dagger|fist|flail|gauntlet|glaive|halberd|hammer|impaled|javelin|katana|knife|lance|mace|machete|rapier|rod|scimitar|scythe|sceptre|sickle|spear|staff|stave|sword|trident|wand");

	/**
	 * The list is replaced whole on reload or clear and never mutated, so readers on any thread
	 * see one complete list.
	 */
	private static volatile List<Rule> rules = List.of();

	private ParryItemRules() {
	}

	/** A datapack selector: an exact item or a tag. */
	public record Target(ResourceLocation id, boolean tag) {
		public static Target parse(String value) {
			boolean tag = value.startsWith("#");
			ResourceLocation id = ResourceLocation.tryParse(tag ? value.substring(1) : value);
			// tryParse returns null for a malformed id, and that becomes a parse error, so callers
			// see a single exception type.
			if (id == null || value.isBlank()) throw new JsonParseException("Invalid item selector: " + value);
			return new Target(id, tag);
		}

		public boolean matches(ItemStack stack) {
			if (stack.isEmpty()) return false;
			return tag ? stack.is(TagKey.create(Registries.ITEM, id))
					: BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(id);
		}

		@Override public String toString() {
			return (tag ? "#" : "") + id;
		}
	}

	/**
	 * One datapack rule: selectors plus a profile patch, and the id of the pack
	 * it was loaded from.
	 */
	public record Rule(ResourceLocation id, List<Target> targets, int priority, JsonObject settings, String source) {
		/** 1 for an exact item match, 0 for a tag match, -1 if nothing matches. */
		public int specificity(ItemStack stack) {
			int match = -1;
			for (Target target : targets) {
				// Exact matches outrank tag matches, so a rule naming both an item and a tag that
				// contains it counts as exact.
				if (target.matches(stack)) match = Math.max(match, target.tag ? 0 : 1);
			}
			return match;
		}
	}

	/**
	 * One readied parry: the hand, the item in it, the profile resolved for that
	 * item, and the cooldown decided at press time.
	 */
	public record Activation(InteractionHand hand, ItemStack held, Item item, ParryProfile profile, int cooldown) {
		/** True while the same item is still readied in the same hand. */
		public boolean stillHeld(ServerPlayer player) {
			// The stack is compared by identity, so swapping in another stack, even an equal one,
			// ends the readied state.
			return player.getItemInHand(hand) == held && held.getItem() == item && allowed(held)
					&& (!isShield(held) || !player.getCooldowns().isOnCooldown(item));
		}
	}

	public static List<Rule> rules() {
		return rules;
	}

	public static void clear() {
		rules = List.of();
	}

	public static Rule parse(ResourceLocation id, JsonObject json) {
		JsonObject patch = json.deepCopy();
		// The patch is a deep copy with targets removed, so the caller's JSON stays untouched and
		// only profile settings remain.
		JsonElement targetsElement = patch.remove("targets");
		if (targetsElement == null || !targetsElement.isJsonArray() || targetsElement.getAsJsonArray().isEmpty()) {
			throw new JsonParseException("targets must be a nonempty array");
		}
		List<Target> targets = new ArrayList<>();
		for (JsonElement element : targetsElement.getAsJsonArray()) targets.add(Target.parse(ParryProfile.string(element, "targets entry")));
		// priority only orders rules; it is taken out of the patch before the patch is validated.
		ParryProfile.number(patch, "priority", -1_000_000, 1_000_000);
		// A value like 2.5 fails here because it differs from its rounded value, 2.0.
		if (patch.has("priority") && patch.get("priority").getAsDouble() != Math.rint(patch.get("priority").getAsDouble())) {
			throw new JsonParseException("priority must be an integer");
		}
		int priority = patch.has("priority") ? patch.remove("priority").getAsInt() : 0;
		ParryProfile.validate(patch);
		// The source stays empty here; the reload listener rebuilds the rule with its pack id.
		return new Rule(id, List.copyOf(targets), priority, patch, "");
	}

	/** True for any well-formed selector string. */
	public static boolean validSelector(Object value) {
		if (!(value instanceof String string)) return false;
		try {
			Target.parse(string);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** An empty whitelist admits everything; one selector then admits only matches. */
	public static boolean allowed(ItemStack stack) {
		List<? extends String> entries = ParryConfig.WHITELIST.get();
		if (entries.isEmpty()) return true;
		for (String entry : entries) {
			try {
				// A malformed whitelist entry is skipped rather than failing the check, so a list
				// holding only bad entries admits nothing.
				if (Target.parse(entry).matches(stack)) return true;
			} catch (RuntimeException ignored) {
			}
		}
		return false;
	}

	public static boolean isShield(ItemStack stack) {
		// A stack counts as a shield if it is a ShieldItem, uses the blocking animation, or has a
		// tag whose path is shields or tools/shield in any namespace.
		return !stack.isEmpty() && (stack.getItem() instanceof ShieldItem || stack.getUseAnimation() == UseAnim.BLOCK
				|| stack.getTags().anyMatch(tag -> Set.of("shields", "tools/shield").contains(tag.location().getPath())));
	}

	/** True for an item whose id names a weapon (pickaxes excluded) and that has attack damage. */
	public static boolean isWeapon(ItemStack stack) {
		if (stack.isEmpty()) return false;
		String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
		// The regex matches anywhere in the full id, so a pickaxe id would hit axe; the pickaxe
		// check removes those.
		return !id.contains("pickaxe") && WEAPON_NAMES.matcher(id).find()
				&& ParryWeaponAttributes.hasAttackDamage(stack.getItem());
	}

	/**
	 * The profile an item receives: built-in base, then every matching rule from
	 * least to most specific, priority and then id breaking ties inside each tier.
	 */
	public static ParryProfile resolve(ItemStack stack) {
		JsonObject merged = ParryProfile.defaults();
		if (!isWeapon(stack)) {
			// Non-weapons use the hand parry sound unless a rule overrides it.
			merged.getAsJsonObject("sounds").addProperty("success", "artofparrying:hand_parry");
		}
		// The sort is ascending, so later merges win: tag rules merge before exact-item rules, and
		// within a tier higher priority merges last. Example: tag rules at priority 5 and 0 plus
		// an item rule at 0 merge in the order tag 0, tag 5, item.
		rules.stream()
				.filter(rule -> rule.specificity(stack) >= 0)
				.sorted(Comparator.comparingInt((Rule rule) -> rule.specificity(stack))
						.thenComparingInt(Rule::priority)
						.thenComparing(rule -> rule.id.toString()))
				.forEach(rule -> ParryProfile.merge(merged, rule.settings));
		return ParryProfile.read(merged);
	}

	/**
	 * Chooses the readied item: the hand in use, then a main-hand item with a rule,
	 * then an off-hand shield or item with a rule, then any held item, then an empty main hand.
	 */
	public static Activation select(ServerPlayer player) {
		// An item already in use decides the hand, even if the other hand holds an item with a
		// rule.
		if (player.isUsingItem()) return candidate(player, player.getUsedItemHand());
		ItemStack main = player.getMainHandItem();
		ItemStack off = player.getOffhandItem();
		if (allowed(main) && rules.stream().anyMatch(rule -> rule.specificity(main) >= 0)) return candidate(player, InteractionHand.MAIN_HAND);
		if (allowed(off) && (isShield(off) || rules.stream().anyMatch(rule -> rule.specificity(off) >= 0))) return candidate(player, InteractionHand.OFF_HAND);
		if (!main.isEmpty() && allowed(main)) return candidate(player, InteractionHand.MAIN_HAND);
		if (!off.isEmpty() && allowed(off)) return candidate(player, InteractionHand.OFF_HAND);
		// Both hands empty gives a bare-hand main-hand activation. A held item that the whitelist
		// refuses, with nothing else eligible, yields null.
		return main.isEmpty() && off.isEmpty() ? candidate(player, InteractionHand.MAIN_HAND) : null;
	}

	private static Activation candidate(ServerPlayer player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (!allowed(stack)) return null;
		ParryProfile profile = resolve(stack);
		if (!profile.enabled()) return null;
		boolean shield = isShield(stack);
		if (shield && player.getCooldowns().isOnCooldown(stack.getItem())) return null;
		// The cast relies on the cooldown tracker implementing ParryCooldownHistory. The recorded
		// duration, which may be null, feeds the profile's cooldown rule together with the shield
		// flag.
		Integer duration = ((ParryCooldownHistory) player.getCooldowns()).parry$duration(stack.getItem());
		return new Activation(hand, stack, stack.getItem(), profile,
				profile.cooldown().resolve(shield, duration));
	}

	/** Reads every datapack rule file; a file that fails to parse is logged and skipped. */
	public static class ReloadListener extends SimplePreparableReloadListener<List<Rule>> {
		@Override protected List<Rule> prepare(ResourceManager manager, ProfilerFiller profiler) {
			List<Rule> loaded = new ArrayList<>();
			// Only files ending in .json under the parry directory are read, and each file's
			// location becomes the rule id.
			manager.listResources("parry", id -> id.getPath().endsWith(".json")).forEach((id, resource) -> {
				try (BufferedReader reader = resource.openAsReader()) {
					Rule rule = parse(id, ParryProfile.object(JsonParser.parseReader(reader), id.toString()));
					// The source pack is stored on the rule, not in the patch.
					loaded.add(new Rule(rule.id(), rule.targets(), rule.priority(), rule.settings(),
							resource.sourcePackId()));
				} catch (Exception error) {
					LoggerFactory.getLogger("artofparrying").error("Invalid parry rule {} from {}: {}",
							id, resource.sourcePackId(), error.getMessage());
				}
			});
			// Sorting by id gives a stable order whatever order the packs list their files in, and
			// List.copyOf makes the published list immutable.
			loaded.sort(Comparator.comparing(rule -> rule.id.toString()));
			return List.copyOf(loaded);
		}

		@Override protected void apply(List<Rule> prepared, ResourceManager manager, ProfilerFiller profiler) {
			// apply runs after prepare, and this single assignment publishes the new rules all at
			// once.
			rules = prepared;
			LoggerFactory.getLogger("artofparrying").info("Loaded {} per-item parry rules", prepared.size());
		}
	}
}
