// The example that does the host's part: one parry of a zombie's hit, from the key press to what came back.
package example;

import com.mojang.blaze3d.platform.InputConstants;

import dev.syratec.aop.ParryNetwork;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.FMLLoader;

/**
 * Drives one parry from start to finish on a fresh integrated server. The player holds an iron
 * sword and a zombie stands two blocks away. The player clicks, the zombie hits, and then the code
 * reports what each side received.
 */
public final class ParryExample {
    public static void main(String[] args) {
        FMLLoader.loadMods();
        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = server.getPlayerList().join("Player");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        Zombie zombie = new Zombie(server.overworld());
        zombie.setPos(0, 0, 2);
        server.overworld().addFreshEntity(zombie);
        Minecraft client = Minecraft.getInstance();
        client.joinWorld(server, player);

        // Clicks mouse button 4, the same press the tests' parry helper makes, then runs two
        // client-then-server rounds so the press is handled before the hit is dealt.
        KeyMapping.click(InputConstants.Type.MOUSE, 4);
        tick(server, client, 2);
        // Health is read just before the hit, so the printed damage covers only the hit and the 20
        // rounds after it.
        float health = player.getHealth();
        zombie.doHurtTarget(player, 6);
        tick(server, client, 20);

        System.out.println("Damage taken: " + (health - player.getHealth()));
        System.out.println("Server received: " + player.connection.serverReceived);
        System.out.println("Client received:");
        player.connection.clientReceived.forEach(payload -> System.out.println("  " + payload));
        // The loop keeps the last Cooldown payload in arrival order, so a later update replaces an
        // earlier one; if there was none, "none" is printed.
        ParryNetwork.Cooldown cooldown = null;
        for (CustomPacketPayload payload : player.connection.clientReceived) {
            if (payload instanceof ParryNetwork.Cooldown c) cooldown = c;
        }
        System.out.println("Cooldown left: " + (cooldown == null ? "none" : cooldown.remainingTicks() + " of " + cooldown.durationTicks() + " ticks"));
        server.stop();
    }

    private static void tick(MinecraftServer server, Minecraft client, int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.tick();
            server.tickServer();
        }
    }
}
