// Stand-in for the game server (authlib): a player's profile, of which the mod reads the name.
package com.mojang.authlib;

public record GameProfile(String name) {
    public String getName() { return name; }
}
