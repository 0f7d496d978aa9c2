// Stand-in for the game server: the players online, in the order they joined.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {

    private final List<ServerPlayer> players = new ArrayList<>();

    /** The live list: a disconnect removes the player from it at once. */
    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** The newest online player of that name, or null. */
    public ServerPlayer getPlayerByName(String name) {
        ServerPlayer found = null;
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equals(name)) found = player;
        }
        return found;
    }

    public void add(ServerPlayer player) {
        players.add(player);
    }

    public boolean remove(ServerPlayer player) {
        return players.remove(player);
    }
}
