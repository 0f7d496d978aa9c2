// Stand-in for the game server: an effect for a number of ticks; the display flags are not kept.
package net.minecraft.world.effect;

public record MobEffectInstance(String effect, int duration) {
    public MobEffectInstance(String effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this(effect, duration);
    }
}
