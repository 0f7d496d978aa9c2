// Stand-in for the game server: the dedicated server on a world folder, and the host's part that
// sends the mod its events (start, ticks, players joining and leaving, commands, chat, thrown items,
// stop). What players and the console are sent is printed and kept in output.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {

    private final Path worldPath;
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** Every line shown, without colour codes. */
    public final List<String> output = new ArrayList<>();

    private MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
    }

    /**
     * Loads each loaded mod's SERVER config from world/serverconfig (writing the defaults when the
     * file is missing), then lets the mods register their commands and posts ServerStartingEvent.
     */
    public static MinecraftServer start(Path worldPath) throws IOException {
        MinecraftServer server = new MinecraftServer(worldPath);
        for (ModConfig config : ModContainer.getConfigs()) {
            if (config.type() == ModConfig.Type.SERVER) {
                config.spec().load(worldPath.resolve("serverconfig").resolve(config.fileName()));
            }
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.dispatcher));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return server;
    }

    public Path getWorldPath(LevelResource resource) { return worldPath.resolve(resource.id()); }
    public PlayerList getPlayerList() { return playerList; }

    public void show(String line) {
        line = line.replaceAll("§.", "");
        System.out.println(line);
        output.add(line);
    }

    /** One game tick: each player's tick, then the server's. */
    public void tick() {
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            player.tickEffects();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** A player connects from ip (IPv4 or IPv6) with the offline-mode UUID of its name. */
    public ServerPlayer join(String name, String ip) throws IOException {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(ip),
                ThreadLocalRandom.current().nextInt(49152, 65536));
        ServerPlayer player = new ServerPlayer(this, uuid, new GameProfile(name), address);
        player.teleportTo(0, 64, 0);
        playerList.add(player);
        show(name + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void disconnect(ServerPlayer player, Component reason) {
        if (!playerList.remove(player)) return;
        show(player.getGameProfile().getName() + " left: " + reason.text());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    /** A line typed in the player's chat box: a command when it starts with '/', else chat. */
    public void type(ServerPlayer player, String text) {
        if (text.startsWith("/")) {
            runCommand(new CommandSourceStack(this, player, 0), text.substring(1));
        } else if (!NeoForge.EVENT_BUS.post(new ServerChatEvent(player)).isCanceled()) {
            show("<" + player.getGameProfile().getName() + "> " + text);
        }
    }

    public void runCommand(CommandSourceStack source, String command) {
        ParseResults<CommandSourceStack> parse = dispatcher.parse(command, source);
        if (NeoForge.EVENT_BUS.post(new CommandEvent(parse)).isCanceled()) return;
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** The player throws the stack held on its cursor, or else its first stack. */
    public void drop(ServerPlayer player, ItemStack held) {
        if (held == null) {
            if (player.getInventory().items.isEmpty()) return;
            held = player.getInventory().items.remove(0);
        }
        player.drop(held, true);
    }

    /** Posts ServerStoppingEvent, then closes every player's connection. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        for (ServerPlayer player : List.copyOf(playerList.getPlayers())) {
            player.connection.disconnect(Component.literal("Server closed"));
        }
    }
}
