// Stand-in for the game server: a chat message, plain text that may hold § colour codes.
package net.minecraft.network.chat;

public record Component(String text) {
    public static Component literal(String text) {
        return new Component(text);
    }
}
