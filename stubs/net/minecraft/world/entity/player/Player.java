// Stand-in for the game server: a player entity with a profile and an inventory.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class Player extends Entity {

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();

    public Player(UUID uuid, GameProfile gameProfile) {
        super(uuid);
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
}
