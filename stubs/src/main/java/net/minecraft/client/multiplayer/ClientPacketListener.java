// Stand-in for Minecraft's ClientPacketListener: present while the client is in a world; its connection is the player's link.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;

public class ClientPacketListener {
    public Connection getConnection() {
        return Minecraft.getInstance().connection();
    }
}
