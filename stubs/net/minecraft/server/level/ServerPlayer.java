// Stand-in for the game server: a connected player, its effects and what it is sent.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.net.SocketAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {

    public final ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    /** Effect id to the ticks it has left. */
    private final Map<String, Integer> effects = new TreeMap<>();

    public ServerPlayer(MinecraftServer server, UUID uuid, GameProfile gameProfile, SocketAddress address) {
        super(uuid, gameProfile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this, address);
    }

    public MinecraftServer getServer() { return server; }
    public Map<String, Integer> getEffects() { return effects; }

    public void sendSystemMessage(Component message) {
        server.show("[" + getGameProfile().getName() + "] " + message.text());
    }

    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.effect(), effect.duration());
        return true;
    }

    public boolean removeEffect(String effect) {
        return effects.remove(effect) != null;
    }

    /** Counts each effect down by one tick and drops those that run out. */
    public void tickEffects() {
        effects.replaceAll((effect, ticks) -> ticks - 1);
        effects.values().removeIf(ticks -> ticks <= 0);
    }

    /** Puts the stack on the ground at the player's feet. */
    public ItemEntity drop(ItemStack stack, boolean traceItem) {
        server.show(getGameProfile().getName() + " dropped " + stack);
        return new ItemEntity(stack);
    }
}
