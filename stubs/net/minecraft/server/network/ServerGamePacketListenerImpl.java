// Stand-in for the game server: a player's connection.
package net.minecraft.server.network;

import java.net.SocketAddress;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Unlike the game, no disconnect packet goes to a client; disconnecting only removes the player.
 */
public class ServerGamePacketListenerImpl {

    private final ServerPlayer player;
    private final SocketAddress address;

    public ServerGamePacketListenerImpl(ServerPlayer player, SocketAddress address) {
        this.player = player;
        this.address = address;
    }

    public SocketAddress getRemoteAddress() { return address; }

    public void disconnect(Component reason) {
        player.getServer().disconnect(player, reason);
    }
}
