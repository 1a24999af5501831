/*
 * Checks the parry rules with no server or client running: window and cooldown bookkeeping, the
 * queue that holds hits while a client is asked what it saw, JSON profile and datapack rule
 * handling, and the priority voting of modifiers and permissions. Each test builds its own objects
 * except the item-rule test. That test loads rules into static state and sets the whitelist
 * config, then clears both in a finally block so later tests start with no rules and an empty
 * whitelist.
 */
package dev.syratec.aop;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import dev.syratec.aop.api.ParryModifiers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The rules jobs 3 to 10 rest on. */
class ParryRulesTest {
    /**
     * One shared damage-source factory, used by the modifiers test to get generic, mob and
     * out-of-world sources.
     */
    static final DamageSources SOURCES = new DamageSources();

    /**
     * getAsJsonObject throws for an array or primitive at the top level, so every fixture passed
     * here must be a JSON object.
     */
    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Each rule gets the id test:<name>, so the name is what later assertions and, among tied
     * rules, the id order go by.
     */
    static ParryItemRules.Rule rule(String name, String json) {
        return ParryItemRules.parse(ResourceLocation.fromNamespaceAndPath("test", name), json(json));
    }

    @Test
    void stateGatesActivationCountsCooldownAndFlagsUpdates() {
        ParryState state = new ParryState();
        // The test message below treats the first argument as the window; a negative cooldown of
        // -5 is expected to be stored as 0. A second activation with the same third argument, 7,
        // is refused even though no cooldown is left.
        assertTrue(state.activate(0, -5, 7));
        assertTrue(state.isActive());
        assertEquals(0, state.cooldownTicks());
        // The update flag is reported once and then cleared, so a caller polling it sees each
        // cooldown change a single time.
        assertTrue(state.consumeCooldownUpdate());
        assertFalse(state.consumeCooldownUpdate());
        assertFalse(state.activate(10, 0, 7), "same tick");
        state.tick();
        assertFalse(state.isActive(), "a window of 0 lasts one tick");

        state = new ParryState();
        assertTrue(state.activate(10, 45, 1));
        state.consumeCooldownUpdate();
        assertFalse(state.activate(10, 45, 2), "on cooldown");
        List<Integer> flagged = new ArrayList<>();
        // With a 45-tick cooldown and the activation flag already consumed, updates are flagged at
        // 40, 20 and 0 remaining, after 5, 25 and 45 ticks, and not on the other ticks.
        for (int i = 0; i < 50; i++) {
            state.tick();
            if (state.consumeCooldownUpdate()) flagged.add(state.cooldownTicks());
        }
        assertEquals(List.of(40, 20, 0), flagged);

        state = new ParryState();
        state.activate(10, 45, 1);
        // Waiting for confirmation takes the window out of play, so isActive turns false, and a
        // second wait on the same window is refused.
        assertTrue(state.awaitConfirmation());
        assertFalse(state.isActive());
        assertFalse(state.awaitConfirmation());
        state.consumeCooldownUpdate();
        // A parry that lands while waiting resets the cooldown to 0 and flags that change, which
        // is the refund the server later sends.
        assertTrue(state.parry(true));
        assertEquals(0, state.cooldownTicks());
        assertTrue(state.consumeCooldownUpdate());
        assertFalse(state.parry(true), "the window is claimed once");

        state = new ParryState();
        state.activate(10, 45, 1);
        state.awaitConfirmation();
        // The copy keeps the remaining cooldown, its duration and the unsent update flag, but
        // comes back active rather than waiting; it still refuses activation because 45 ticks
        // remain.
        ParryState copy = state.copy();
        assertEquals(45, copy.cooldownTicks());
        assertEquals(45, copy.cooldownDuration());
        assertTrue(copy.consumeCooldownUpdate());
        assertTrue(copy.isActive(), "the copy does not wait");
        assertFalse(copy.activate(10, 45, 2));
    }

    @Test
    void confirmationQueuesRepliesOnceAndTimesOut() {
        List<Integer> replayed = new ArrayList<>();
        ParryState idle = new ParryState();
        // begin returns null for a state with no open window.
        assertNull(ParryConfirmation.begin(1, idle, 0, () -> true, replayed::add));

        ParryState state = new ParryState();
        state.activate(10, 0, 1);
        // The third argument to begin is the first held hit, 0, so the 63 queued here fill the cap
        // of 64 and the next one is refused.
        ParryConfirmation<Integer> confirmation = ParryConfirmation.begin(5, state, 0, () -> true, replayed::add);
        for (int i = 1; i < 64; i++) assertTrue(confirmation.queue(i));
        assertFalse(confirmation.queue(64), "at most 64 hits");
        // Replies are matched by id, so 4 is ignored and 5 settles it. On success the first hit
        // counts as parried and the other 63 are replayed in order, starting with 1; afterwards no
        // replies or hits are taken.
        assertFalse(confirmation.reply(4, true));
        assertTrue(confirmation.reply(5, true));
        assertEquals(63, replayed.size());
        assertEquals(1, replayed.get(0), "the parried hit is not replayed");
        assertFalse(confirmation.reply(5, true));
        assertFalse(confirmation.queue(1));

        // A refused check or a not-visible reply both replay every hit, the first included, and
        // hand the window back so a later hit can still be parried.
        for (boolean visible : new boolean[]{false, true}) {
            replayed.clear();
            state = new ParryState();
            state.activate(10, 0, 1);
            confirmation = ParryConfirmation.begin(6, state, 0, () -> false, replayed::add);
            confirmation.queue(1);
            confirmation.reply(6, visible);
            assertEquals(List.of(0, 1), replayed, "not visible or refused: all replayed");
            assertTrue(state.isActive(), "the wait ends, the window stays");
        }

        replayed.clear();
        state = new ParryState();
        state.activate(10, 0, 1);
        confirmation = ParryConfirmation.begin(7, state, 0, () -> true, replayed::add);
        // Without a reply the confirmation gives up on its 20th tick, returning true then and
        // replaying the held hit.
        for (int i = 0; i < 19; i++) assertFalse(confirmation.tick());
        assertTrue(confirmation.tick());
        assertEquals(List.of(0), replayed);

        replayed.clear();
        state = new ParryState();
        state.activate(10, 0, 1);
        confirmation = ParryConfirmation.begin(8, state, 0, () -> true, replayed::add);
        // Discarding drops the held hits unreplayed, stops matching its id and reopens the window.
        confirmation.discard();
        assertFalse(confirmation.matches(8));
        assertTrue(state.isActive());
        assertTrue(replayed.isEmpty());

        state = new ParryState();
        state.activate(10, 0, 1);
        // When the check throws, the exception escapes reply, yet the window is already back in
        // play and nothing was replayed.
        ParryConfirmation<Integer> failing = ParryConfirmation.begin(9, state, 0, () -> {
            throw new IllegalStateException();
        }, replayed::add);
        assertThrows(IllegalStateException.class, () -> failing.reply(9, true));
        assertTrue(state.isActive());
        assertTrue(replayed.isEmpty());
    }

    @Test
    void profileValidatesMergesReadsAndResolvesCooldown() {
        ParryProfile.validate(json("{\"parry_window\":5,\"cooldown\":{\"mode\":\"fixed\"},\"sounds\":{\"success\":\"\"}}"));
        // Each fails validation: an unknown key, a wrong JSON type, a window of 0 or 72001, a
        // non-object cooldown or unknown mode, a negative percent, an unknown cooldown key, an
        // invalid sound id or an unknown sound role.
        for (String bad : List.of("{\"window\":5}", "{\"enabled\":1}", "{\"parry_window\":0}", "{\"parry_window\":72001}",
                "{\"reflect_multiplier\":\"2\"}", "{\"cooldown\":5}", "{\"cooldown\":{\"mode\":\"shield\"}}",
                "{\"cooldown\":{\"mode\":3}}", "{\"cooldown\":{\"percent\":-1}}", "{\"cooldown\":{\"delay\":1}}",
                "{\"sounds\":{\"success\":\"Not A Sound\"}}", "{\"sounds\":{\"hit\":\"a:b\"}}")) {
            assertThrows(JsonParseException.class, () -> ParryProfile.validate(json(bad)), bad);
        }

        // Merging is deep: the overlay's cooldown ticks replace only that field, keeping the
        // default mode and other numbers. The activation sound is replaced while the success sound
        // keeps its default.
        JsonObject overlay = json("{\"cooldown\":{\"ticks\":40},\"sounds\":{\"activation\":\"a:b\"},\"reflect_damage\":true}");
        JsonObject merged = ParryProfile.defaults();
        ParryProfile.merge(merged, overlay);
        ParryProfile profile = ParryProfile.read(merged);
        assertEquals(new ParryProfile(true, 10, new ParryProfile.Cooldown("shield_cooldown", 40, 100, 60), true, true, 1.0,
                "a:b", "artofparrying:parry_sound"), profile);

        ParryProfile.Cooldown shield = new ParryProfile.Cooldown("shield_cooldown", 7, 50, 20);
        // In shield mode the flag decides whether the given value counts: false returns the fixed
        // 7, true with 100 gives 50, true with null gives 10. Fixed mode returns 7 regardless, and
        // a result past 72000 is held at 72000.
        assertEquals(7, shield.resolve(false, 100));
        assertEquals(50, shield.resolve(true, 100));
        assertEquals(10, shield.resolve(true, null));
        assertEquals(7, new ParryProfile.Cooldown("fixed", 7, 50, 20).resolve(true, 100));
        assertEquals(72000, new ParryProfile.Cooldown("shield_cooldown", 0, 10000, 0).resolve(true, 72000));
    }

    @Test
    void itemRulesParseAndResolveBySpecificityPriorityAndId() {
        // Refused: targets missing, empty, not an array or holding a non-string; a selector that
        // is not a valid id; a priority that is not an integer; an unknown key such as window.
        for (String bad : List.of("{}", "{\"targets\":[]}", "{\"targets\":\"minecraft:stick\"}", "{\"targets\":[1]}",
                "{\"targets\":[\"#Bad\"]}", "{\"targets\":[\"Bad Id\"]}", "{\"targets\":[\"a:b\"],\"priority\":2.5}",
                "{\"targets\":[\"a:b\"],\"priority\":\"1\"}", "{\"targets\":[\"a:b\"],\"window\":3}")) {
            assertThrows(JsonParseException.class, () -> rule("bad", bad), bad);
        }
        ParryItemRules.Rule both = rule("both", "{\"targets\":[\"#minecraft:swords\",\"minecraft:iron_sword\"],\"priority\":-4}");
        assertEquals(-4, both.priority());
        // Priority and targets belong to the rule and are stripped, leaving only profile keys in
        // settings to merge.
        assertFalse(both.settings().has("priority"));
        assertFalse(both.settings().has("targets"));
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // Specificity is 1 when an item id matches, 0 when only a tag does and -1 for no match;
        // the empty stack does not match even a rule naming minecraft:air.
        assertEquals(1, both.specificity(sword));
        assertEquals(0, rule("tag", "{\"targets\":[\"#minecraft:swords\"]}").specificity(sword));
        assertEquals(-1, both.specificity(new ItemStack(Items.IRON_AXE)));
        assertEquals(-1, rule("empty", "{\"targets\":[\"minecraft:air\"]}").specificity(ItemStack.EMPTY));

        // Tags with slashes in the path pass; blank strings and non-strings are rejected rather
        // than thrown on.
        assertTrue(ParryItemRules.validSelector("#c:tools/shield"));
        assertFalse(ParryItemRules.validSelector(" "));
        assertFalse(ParryItemRules.validSelector(3));
        assertTrue(ParryItemRules.isShield(new ItemStack(Items.SHIELD)));
        assertFalse(ParryItemRules.isShield(sword));
        assertTrue(ParryItemRules.isWeapon(new ItemStack(Items.IRON_AXE)));
        assertFalse(ParryItemRules.isWeapon(new ItemStack(Items.IRON_PICKAXE)));
        assertFalse(ParryItemRules.isWeapon(new ItemStack(Items.STICK)));
        // With no rules loaded, an empty hand resolves to the hand-parry success sound.
        assertEquals("artofparrying:hand_parry", ParryItemRules.resolve(ItemStack.EMPTY).successSound());

        try {
            // Rules layer from least to most specific, then by priority, then by id, each
            // overriding only its own keys. For the sword: c_tag at 0 sets refund false and window
            // 8, a_tag then b_tag at 5 set window 7 then 6, multiplier 3 and reflect true. z_item,
            // the only item match, sets multiplier 2 despite priority -9.
            new ParryItemRules.ReloadListener().apply(List.of(
                    rule("z_item", "{\"targets\":[\"minecraft:iron_sword\"],\"reflect_multiplier\":2,\"priority\":-9}"),
                    rule("b_tag", "{\"targets\":[\"#minecraft:swords\"],\"parry_window\":6,\"reflect_damage\":true,\"priority\":5}"),
                    rule("a_tag", "{\"targets\":[\"#minecraft:swords\"],\"parry_window\":7,\"reflect_multiplier\":3,\"priority\":5}"),
                    rule("c_tag", "{\"targets\":[\"#minecraft:swords\"],\"parry_window\":8,\"refund_parry_cooldown\":false}"),
                    rule("off", "{\"targets\":[\"minecraft:iron_axe\"],\"enabled\":false}")), null, null);
            ParryProfile profile = ParryItemRules.resolve(sword);
            assertEquals(6, profile.window());
            assertTrue(profile.reflect());
            assertEquals(2.0, profile.reflectMultiplier());
            assertFalse(profile.refund());
            assertFalse(ParryItemRules.resolve(new ItemStack(Items.IRON_AXE)).enabled());

            // Invalid whitelist entries are skipped, so the tag still admits the sword while an
            // empty hand is not admitted. A list of only invalid entries admits nothing rather
            // than everything.
            ParryConfig.WHITELIST.set(List.of("bad id", "#minecraft:swords"));
            assertTrue(ParryItemRules.allowed(sword));
            assertFalse(ParryItemRules.allowed(ItemStack.EMPTY));
            ParryConfig.WHITELIST.set(List.of("bad id"));
            assertFalse(ParryItemRules.allowed(sword));
        } finally {
            // Rules and whitelist are static, so they are reset even when an assertion fails.
            ParryItemRules.clear();
            ParryConfig.WHITELIST.set(List.of());
        }
    }

    @Test
    void modifiersComputeTicksAndSettleFlagsAndDamageByPriority() {
        // Base cooldown 40, window 10, refund on. The cooldown goes (40 + 10) x 0.5 = 25, and a
        // window multiplied by 0 is raised to 1 tick.
        ParryModifiers modifiers = new ParryModifiers(40, 10, true);
        modifiers.addCooldownTicks(10);
        modifiers.multiplyCooldown(0.5);
        modifiers.multiplyWindow(0);
        assertEquals(25, modifiers.cooldownTicks());
        assertEquals(1, modifiers.windowTicks());
        // Two huge factors overflow to infinity, and the reported cooldown is capped at 72000
        // ticks.
        modifiers.multiplyCooldown(1e308);
        modifiers.multiplyCooldown(1e308);
        assertEquals(72000, modifiers.cooldownTicks());
        // Infinity times 0 is NaN, hence the base 40 below.
        modifiers.multiplyCooldown(0);
        assertEquals(40, modifiers.cooldownTicks(), "NaN falls back to the base");
        // A NaN amount or negative factor throws instead of being stored; the knockback factor of
        // 100 ends capped at 64.
        assertThrows(IllegalArgumentException.class, () -> modifiers.addWindowTicks(Double.NaN));
        assertThrows(IllegalArgumentException.class, () -> modifiers.multiplyKnockback(-1));
        modifiers.multiplyKnockback(100);
        assertEquals(64.0, modifiers.knockbackStrength());

        assertTrue(modifiers.refundCooldown());
        // A lone vote decides even at nearly the lowest priority, since nothing votes against it.
        modifiers.setRefundCooldown(false, Integer.MIN_VALUE + 1);
        assertFalse(modifiers.refundCooldown());
        modifiers.setEnabled(false, 0);
        modifiers.setEnabled(true, 1);
        assertTrue(modifiers.isEnabled());

        DamageSource generic = SOURCES.generic();
        DamageSource mob = SOURCES.mobAttack(null);
        // By default a generic hit can be blocked and falling out of the world cannot.
        assertTrue(modifiers.canBlock(generic));
        assertFalse(modifiers.canBlock(SOURCES.fellOutOfWorld()));
        modifiers.allowDamage(source -> true, 0);
        modifiers.denyDamage(source -> source.is(DamageTypes.GENERIC), 3);
        assertFalse(modifiers.canBlock(generic));
        assertTrue(modifiers.canBlock(mob), "a deny that does not match does not vote");
        // A match-all rule at 3 ties with the deny and ties AND, so generic hits stay unblockable;
        // the allow at 4 then outranks both.
        modifiers.setDamageRule(source -> true, 3);
        assertFalse(modifiers.canBlock(generic), "ties are ANDed");
        assertTrue(modifiers.canBlock(mob));
        modifiers.allowDamage(source -> true, 4);
        assertTrue(modifiers.canBlock(generic));
        // Enabled now has false and true tied at 1, which ANDs to false, and a disabled parry
        // blocks nothing.
        modifiers.setEnabled(false, 1);
        assertFalse(modifiers.canBlock(generic));
    }

    @Test
    void permissionTakesTheHighestOrderAndAndsTies() {
        // A fresh permission is enabled. False at 5 beats true at 4, true at 6 beats both, and
        // false and true tied at 6 give false.
        ParryPermission permission = new ParryPermission();
        assertTrue(permission.isEnabled());
        permission.accept(false, 5);
        permission.accept(true, 4);
        assertFalse(permission.isEnabled());
        permission.accept(true, 6);
        assertTrue(permission.isEnabled());
        permission.accept(false, 6);
        permission.accept(true, 6);
        assertFalse(permission.isEnabled());
    }
}
