// Stand-in for the game server: the effects the mod gives, named by their id.
package net.minecraft.world.effect;

public class MobEffects {
    public static final String BLINDNESS = "blindness";
}
