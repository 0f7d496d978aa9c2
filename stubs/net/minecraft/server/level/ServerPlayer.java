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
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;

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

    /** Throws the stack: posts ItemTossEvent, and unless it is cancelled drops the stack. */
    public ItemEntity drop(ItemStack stack, boolean traceItem) {
        if (NeoForge.EVENT_BUS.post(new ItemTossEvent(new ItemEntity(stack), this)).isCanceled()) return null;
        return drop(stack, false, traceItem);
    }

    /** Puts the stack on the ground at the player's feet, posting no event. */
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean traceItem) {
        server.show(getGameProfile().getName() + " dropped " + stack);
        return new ItemEntity(stack);
    }
}
