// Stand-in for the game server: something in the world, with an id and a position.
package net.minecraft.world.entity;

import java.util.UUID;

public class Entity {

    private final UUID uuid;
    private double x, y, z;

    public Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void teleportTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
