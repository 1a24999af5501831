/*
 * Drives whole parries through the test game: a simulated key click, client and server ticks, then
 * the packets each player's connection recorded, plus health, swing and position. press covers the
 * two ticks a request needs, and got reads a player's packets of one type in arrival order. Static
 * state is shared across tests: successes and equipped feed the equipment source registered in the
 * static block. Tests that set either, or a config value, put it back in a finally block.
 */
package dev.syratec.aop;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.platform.InputConstants;

import dev.syratec.aop.api.IParryAccessory;
import dev.syratec.aop.api.ParryApi;
import dev.syratec.aop.api.ParryContext;
import dev.syratec.aop.api.ParryModifiers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.Test;

/** Jobs 3 to 10: a parry from the key press through the loaded mod and the host's server and network. */
class ParryServerTest {
    /**
     * Names appended by accessories' success callbacks in the order they ran; the accessories test
     * clears it.
     */
    static final List<String> successes = new ArrayList<>();
    /**
     * Read by the registered equipment source on each query, so reassigning it changes every
     * player's accessories; empty outside the accessories test.
     */
    static List<ParryContext> equipped = List.of();

    /**
     * An accessory through the interface on the item itself, with no registerAccessory call. It
     * votes enabled at priority 2, outranking the belt's disable at 1, and doubles the window.
     */
    static final class Charm extends Item implements IParryAccessory {
        Charm() {
            super(new Item.Properties());
        }

        @Override public void configureParry(ParryContext context, ParryModifiers modifiers) {
            modifiers.setEnabled(true, 2);
            modifiers.multiplyWindow(2);
        }

        @Override public void onParrySuccess(ParryContext context, DamageSource source) {
            successes.add("charm");
        }
    }

    /**
     * Plain items that gain parry behaviour only through registerAccessory; BELT also goes into
     * the item registry so it can be named by its id string.
     */
    static final Item RING = new Item(new Item.Properties());
    static final Item CHARM = new Charm();
    static final Item AMULET = new Item(new Item.Properties());
    static final Item BELT = new Item(new Item.Properties());

    static {
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("test", "belt"), BELT);
        ParryApi.registerEquipmentSource(player -> equipped);
    }

    /**
     * Each test starts its own game, with an iron sword in the main hand so no shield is involved.
     */
    static Game sword() {
        Game game = Game.start();
        game.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        return game;
    }

    static Zombie zombie(Game game, double x, double z) {
        Zombie zombie = new Zombie(game.server.overworld());
        zombie.setPos(x, 0, z);
        game.server.overworld().addFreshEntity(zombie);
        return zombie;
    }

    static ServerPlayer join(Game game, String name, double z) {
        ServerPlayer player = game.server.getPlayerList().join(name);
        player.setPos(0, 0, z);
        return player;
    }

    /** Clicks the parry key; the client sends Request on its tick, the server handles it on the next. */
    static void press(Game game) {
        KeyMapping.click(InputConstants.Type.MOUSE, 4);
        game.tick(2);
    }

    /** What the player's client handled; another player's queue is handled here, as its own client would. */
    static <T> List<T> got(ServerPlayer player, Class<T> type) {
        if (player.connection != Minecraft.getInstance().connection()) player.connection.receiveOnClient(player);
        // Filtering keeps arrival order, so get(0) is the earliest packet of that type.
        return player.connection.clientReceived.stream().filter(type::isInstance).map(type::cast).toList();
    }

    static List<Integer> cooldowns(ServerPlayer player) {
        // The remaining ticks of every cooldown packet, in the order sent.
        return got(player, ParryNetwork.Cooldown.class).stream().map(ParryNetwork.Cooldown::remainingTicks).toList();
    }

    static void write(Path file, String json) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    @Test
    void datapackRulesLoadPerPackMergeAndClearOnStop() throws IOException {
        // Three packs: alpha's item rule gives the iron sword a fixed 30-tick cooldown, beta's tag
        // rule gives swords a 3-tick window and 90-tick cooldown, and beta's bad.json has a window
        // of 0 that must fail.
        Path packs = FMLLoader.getGamePath().resolve("datapacks");
        write(packs.resolve("alpha/data/test/parry/sword.json"),
                "{\"targets\":[\"minecraft:iron_sword\"],\"cooldown\":{\"mode\":\"fixed\",\"ticks\":30}}");
        write(packs.resolve("beta/data/test/parry/blades/swords.json"),
                "{\"targets\":[\"#minecraft:swords\"],\"parry_window\":3,\"cooldown\":{\"ticks\":90}}");
        write(packs.resolve("beta/data/test/parry/bad.json"), "{\"targets\":[\"#minecraft:swords\"],\"parry_window\":0}");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Game game;
        try {
            // Standard error is captured during startup so the rejection can be checked. Both the
            // restore and the deletion of the packs (reverse path order, children before
            // directories) run even if startup throws.
            System.setErr(new PrintStream(log, true));
            game = sword();
        } finally {
            System.setErr(err);
            try (Stream<Path> files = Files.walk(packs)) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        assertTrue(log.toString().contains("test:parry/bad.json from beta"), log.toString());
        assertEquals(List.of("beta test:parry/blades/swords.json", "alpha test:parry/sword.json"),
                ParryItemRules.rules().stream().map(rule -> rule.source() + " " + rule.id()).toList());

        press(game);
        // The fixed 30 ticks arrive as 29 remaining, as the default 60 arrives as 59 elsewhere, so
        // the item rule beat the tag's 90.
        assertEquals(List.of(29), cooldowns(game.player));
        game.tick(2);
        // Four ticks after the request, the 3-tick window has closed and the 4 damage lands: 20 -
        // 4 = 16.
        game.player.hurt(game.player.damageSources().generic(), 4);
        assertEquals(16, game.player.getHealth());

        game.server.stop();
        // Stopping the server unloads the datapack rules.
        assertTrue(ParryItemRules.rules().isEmpty());
    }

    @Test
    void requestActivatesTheSelectedHandWithItsGates() {
        Game game = sword();
        // Near, 10 blocks away, should hear the activation sound; Far, 40 away, should not.
        ServerPlayer near = join(game, "Near", 10);
        ServerPlayer far = join(game, "Far", 40);
        game.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        // The off-hand shield is the hand chosen, and its item cooldown blocks the request
        // outright: no packets and no swing.
        game.player.getCooldowns().addCooldown(Items.SHIELD, 40);
        press(game);
        assertTrue(game.player.connection.clientReceived.isEmpty());
        assertFalse(game.player.swinging);

        // Once its 40 ticks pass, the shield parries: an off-hand swing, a 40-tick parry cooldown
        // and the block sound.
        game.tick(40);
        press(game);
        assertTrue(game.player.swinging);
        assertEquals(InteractionHand.OFF_HAND, game.player.swingingArm);
        assertEquals(40, got(game.player, ParryNetwork.Cooldown.class).get(0).durationTicks());
        assertEquals("artofparrying:block", got(game.player, ParryNetwork.Sound.class).get(0).sound());
        assertEquals(1, got(near, ParryNetwork.Sound.class).size());
        assertEquals(0, got(far, ParryNetwork.Sound.class).size());
        // The animation reaches every player, whatever the distance.
        for (ServerPlayer player : List.of(game.player, near, far)) {
            assertEquals(List.of(new ParryNetwork.Animation(game.player.getId())), got(player, ParryNetwork.Animation.class));
        }

        try {
            // A whitelist without the shield makes the main-hand sword act, with the default
            // 60-tick cooldown; one naming neither item stops the request.
            ParryConfig.WHITELIST.set(List.of("minecraft:iron_sword"));
            game = sword();
            game.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
            press(game);
            assertEquals(InteractionHand.MAIN_HAND, game.player.swingingArm);
            assertEquals(60, got(game.player, ParryNetwork.Cooldown.class).get(0).durationTicks());

            ParryConfig.WHITELIST.set(List.of("#minecraft:axes"));
            game = sword();
            press(game);
            assertTrue(game.player.connection.clientReceived.isEmpty());
        } finally {
            ParryConfig.WHITELIST.set(List.of());
        }
    }

    @Test
    void hitWithoutAttackerIsParriedAtOnceInsideTheWindowOnly() {
        Game game = sword();
        // Near at 20 blocks should get the impact packet; Far, 40 behind, should not.
        ServerPlayer near = join(game, "Near", 20);
        ServerPlayer far = join(game, "Far", -40);
        press(game);
        // A hit with no attacking entity is decided at once: hurt returns false and the success
        // packet carries the damage, 5.
        assertFalse(game.player.hurt(game.player.damageSources().generic(), 5));
        game.tick(1);
        assertEquals(20, game.player.getHealth());
        assertEquals(List.of(new ParryNetwork.Success(5)), got(game.player, ParryNetwork.Success.class));
        // Index 1 because the activation sound was sent first.
        assertTrue(got(game.player, ParryNetwork.Sound.class).get(1).success());
        assertEquals(game.player.getId(), got(near, ParryNetwork.Impact.class).get(0).burst().entityId());
        assertEquals(1, got(game.player, ParryNetwork.Impact.class).size());
        assertTrue(got(far, ParryNetwork.Impact.class).isEmpty());

        // The success refund lets this press open a new window, but falling out of the world
        // cannot be parried: 20 - 3 = 17.
        press(game);
        game.player.hurt(game.player.damageSources().fellOutOfWorld(), 3);
        assertEquals(17, game.player.getHealth());
        // Twelve ticks outlast the default 10-tick window, so 2 damage lands and no second success
        // is sent.
        game.tick(12);
        game.player.hurt(game.player.damageSources().generic(), 2);
        assertEquals(15, game.player.getHealth());
        assertEquals(1, got(game.player, ParryNetwork.Success.class).size());
    }

    @Test
    void leftHandedParryMirrorsTheArmAndTheContactPoint() {
        List<ParryImpact.Burst> bursts = new ArrayList<>();
        // HumanoidArm.values() lists LEFT before RIGHT, so the left-handed burst comes first.
        for (HumanoidArm arm : HumanoidArm.values()) {
            Game game = sword();
            game.player.setMainArm(arm);
            press(game);
            game.player.hurt(game.player.damageSources().generic(), 5);
            game.tick(1);
            bursts.add(got(game.player, ParryNetwork.Impact.class).get(0).burst());
        }
        ParryImpact.Burst left = bursts.get(0), right = bursts.get(1);
        assertFalse(left.rightArm());
        // rightArm follows the main arm, and weapon is set because a sword is held.
        assertTrue(right.rightArm() && left.weapon());
        // Looking along +z from x=0, the right arm's contact is at -0.18 and the left's at +0.18.
        assertEquals(0.18, left.contact().x, 1e-9);
        assertEquals(-0.18, right.contact().x, 1e-9);
    }

    @Test
    void hitFromAnEntityWaitsForTheClientsView() {
        Game game = sword();
        // The zombie stands in front along the look. Its hit is held until the client answers, so
        // doHurtTarget reports false, and two ticks give the round trip.
        Zombie zombie = zombie(game, 0, 2);
        press(game);
        assertFalse(zombie.doHurtTarget(game.player, 6));
        game.tick(2);
        assertEquals(20, game.player.getHealth());
        assertEquals(1, got(game.player, ParryNetwork.Success.class).size());
        assertTrue(zombie.getZ() > 2.5, "knocked back along the look: " + zombie.getZ());

        game = sword();
        // From behind the client's check fails, so both held hits are replayed: 20 - 6 - 3 = 11.
        zombie = zombie(game, 0, -2);
        press(game);
        zombie.doHurtTarget(game.player, 6);
        zombie.doHurtTarget(game.player, 3);
        assertEquals(20, game.player.getHealth(), "both held while the check waits");
        game.tick(2);
        assertEquals(11, game.player.getHealth(), "behind: both hits replayed");

        game = sword();
        // The block hides the attacker, so the hit is replayed; on hard it is scaled once, 6 to 9,
        // leaving 11.
        game.player.setPos(0.5, 0, 0.5);
        zombie = zombie(game, 0.5, 3.5);
        game.server.overworld().setBlock(new BlockPos(0, 1, 2), true);
        game.server.overworld().setDifficulty(Difficulty.HARD);
        press(game);
        zombie.doHurtTarget(game.player, 6);
        game.tick(2);
        assertEquals(11, game.player.getHealth(), "behind a block, on hard: scaled once");

        game = sword();
        zombie = zombie(game, 0, 2);
        press(game);
        zombie.doHurtTarget(game.player, 6);
        // Only the server ticks here, so the client never replies, and the 20-tick timeout replays
        // the 6 damage on the 20th tick.
        for (int i = 0; i < 19; i++) game.server.tickServer();
        assertEquals(20, game.player.getHealth());
        game.server.tickServer();
        assertEquals(14, game.player.getHealth(), "no answer for 20 ticks");
    }

    @Test
    void reflectionHurtsTheAttackerOnce() {
        try {
            // Reflection at 1.5 x the 6 damage takes 9 from the zombie's 20; with it off the
            // zombie keeps 20.
            ParryConfig.REFLECT_MULTIPLIER.set(1.5);
            for (boolean reflect : new boolean[]{false, true}) {
                ParryConfig.REFLECT_DAMAGE.set(reflect);
                Game game = sword();
                Zombie zombie = zombie(game, 0, 2);
                press(game);
                zombie.doHurtTarget(game.player, 6);
                game.tick(20);
                assertEquals(20, game.player.getHealth());
                assertEquals(reflect ? 11 : 20, zombie.getHealth());
            }
        } finally {
            ParryConfig.REFLECT_DAMAGE.set(false);
            ParryConfig.REFLECT_MULTIPLIER.set(1.0);
        }
    }

    @Test
    void cooldownIsSentOnActivationEachSecondAtZeroAndOnRefund() {
        Game game = sword();
        press(game);
        game.tick(70);
        // Default 60-tick cooldown: 59 on activation, then 40, 20 and 0.
        assertEquals(List.of(59, 40, 20, 0), cooldowns(game.player));
        press(game);
        // This hit is parried, so the refund sends 0 right after the new 59 and nothing follows in
        // 30 ticks.
        game.player.hurt(game.player.damageSources().generic(), 1);
        game.tick(30);
        assertEquals(List.of(59, 40, 20, 0, 59, 0), cooldowns(game.player));
    }

    @Test
    void respawnAndLoginStartFreshCloneKeepsCooldownLogoutDropsHits() {
        Game game = sword();
        press(game);
        // A clone made with false keeps the parry state: the next press is refused with no swing,
        // and only one more remaining-time packet, 58, arrives.
        ServerPlayer moved = game.server.getPlayerList().clone(game.player, false);
        game.client.joinWorld(game.server, moved);
        moved.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        press(game);
        assertEquals(List.of(59, 58), cooldowns(moved));
        assertFalse(moved.swinging);

        // After 30 damage kills the player, a clone made with true starts fresh, so the press gets
        // a new 59.
        moved.hurt(moved.damageSources().generic(), 30);
        ServerPlayer respawned = game.server.getPlayerList().clone(moved, true);
        game.client.joinWorld(game.server, respawned);
        press(game);
        assertEquals(List.of(59, 58, 59), cooldowns(respawned));

        game = sword();
        Zombie zombie = zombie(game, 0, 2);
        press(game);
        zombie.doHurtTarget(game.player, 6);
        // Removing the player while a hit is held drops it: 25 ticks later, past the 20-tick
        // timeout, nothing was replayed.
        game.server.getPlayerList().remove(game.player);
        game.tick(25);
        assertEquals(20, game.player.getHealth());

        ServerPlayer again = game.server.getPlayerList().join("Tester");
        game.client.joinWorld(game.server, again);
        press(game);
        assertEquals(List.of(59), cooldowns(again));
    }

    @Test
    void accessoriesShapeTheParryAndHearItsSuccess() {
        // An id that names no registered item is refused with an exception.
        assertThrows(IllegalArgumentException.class, () -> ParryApi.registerAccessory("test:no_such_item", (c, m) -> {}, (c, s) -> {}));
        ParryApi.registerAccessory(RING, new IParryAccessory() {
            @Override public void configureParry(ParryContext context, ParryModifiers modifiers) {
                modifiers.addCooldownTicks(20);
            }

            @Override public void onParrySuccess(ParryContext context, DamageSource source) {
                successes.add("ring");
            }
        });
        ParryApi.registerAccessory(AMULET, (context, modifiers) -> modifiers.multiplyKnockback(2), (context, source) -> successes.add("amulet"));
        ParryApi.registerAccessory("test:belt", (context, modifiers) -> {
            modifiers.setEnabled(false, 1);
            modifiers.denyDamage(source -> source.is(DamageTypes.GENERIC), 0);
        }, (context, source) -> successes.add("belt"));
        try {
            Game game = sword();
            // Accessories are consulted in list order; the empty stack adds no success name.
            equipped = Stream.of(new ItemStack(RING), new ItemStack(CHARM), new ItemStack(AMULET), new ItemStack(BELT), ItemStack.EMPTY)
                    .map(stack -> new ParryContext(game.player, stack, "slot", 0)).toList();
            Zombie zombie = zombie(game, 0, 2);
            press(game);
            // The ring's 20 extra ticks on the default 60 give 80.
            assertEquals(80, got(game.player, ParryNetwork.Cooldown.class).get(0).durationTicks());
            // The belt denies generic hits at priority 0, so this one lands inside the window: 20
            // - 2 = 18. Its disable at 1 loses to the charm's enable at 2.
            game.player.hurt(game.player.damageSources().generic(), 2);
            assertEquals(18, game.player.getHealth());
            // The charm doubled the window to 20 ticks, so the zombie's hit about 17 ticks after
            // activation is still parried.
            game.tick(15);
            zombie.doHurtTarget(game.player, 6);
            game.tick(2);
            assertEquals(18, game.player.getHealth());
            // Every accessory hears the success in equipped order, the plain items through their
            // registered callbacks.
            assertEquals(List.of("ring", "charm", "amulet", "belt"), successes);
            // The amulet's knockback factor of 2 pushes the zombie 2.4 blocks on from z = 2.
            assertEquals(2 + 2.4, zombie.getZ(), 1e-6);
        } finally {
            equipped = List.of();
            successes.clear();
        }
    }
}
