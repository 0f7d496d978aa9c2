// Stand-in for the game server: starts it on ./world with the mod classes named as arguments, and
// runs the console, one line at a time from standard input, between ticks 20 times a second.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;

public class Main {

    public static void main(String[] args) throws Exception {
        System.setProperty("org.apache.logging.log4j.level", "INFO");
        // Loads the mod classes named as arguments and always uses ./world; the game's Main takes
        // its own options and reads server.properties.
        for (String modClass : args) ModContainer.load(modClass);
        MinecraftServer server = MinecraftServer.start(Path.of("world"));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                // end of input
            }
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();
        System.out.println("Done");

        for (long nextTick = System.currentTimeMillis(); ; nextTick += 50) {
            server.tick();
            String line;
            while ((line = lines.poll(Math.max(0, nextTick + 50 - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
                if (!runLine(server, line.trim())) {
                    server.stop();
                    System.exit(0);
                }
            }
        }
    }

    /** Runs one console line; false for stop. */
    public static boolean runLine(MinecraftServer server, String line) {
        // The game's console runs each line as a command. This one runs only lines starting with /
        // as commands, at level 4, and acts out players for words such as join, move, give, drop
        // and look.
        String[] words = line.split(" +");
        try {
            if (line.startsWith("/")) {
                server.runCommand(new CommandSourceStack(server, null, 4), line.substring(1));
            } else if (words[0].endsWith(":")) {
                server.type(player(server, words[0].substring(0, words[0].length() - 1)), line.substring(words[0].length()).trim());
            } else switch (words[0]) {
                case "join" -> server.join(words[1], words.length > 2 ? words[2] : "127.0.0.1");
                case "leave" -> player(server, words[1]).connection.disconnect(Component.literal("Disconnected"));
                case "move" -> player(server, words[1]).teleportTo(Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "give" -> player(server, words[1]).getInventory().add(
                        new ItemStack(words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1));
                case "drop" -> server.drop(player(server, words[1]), words.length > 2
                        ? new ItemStack(words[2], words.length > 3 ? Integer.parseInt(words[3]) : 1) : null);
                case "look" -> {
                    ServerPlayer player = player(server, words[1]);
                    server.show(words[1] + " at " + player.getX() + " " + player.getY() + " " + player.getZ()
                            + ", effects " + player.getEffects() + ", inventory " + player.getInventory().items);
                }
                case "stop" -> { return false; }
                case "" -> { }
                default -> server.show("Unknown console line: " + line);
            }
        } catch (Exception e) {
            server.show("Error: " + e.getMessage());
        }
        return true;
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " is online");
        return player;
    }
}
