// Stand-in for Minecraft's MobEffectInstance: only what the jobs mod and the stand-in server call.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** An effect at an amplifier; the duration, ambient, particle and icon flags are not kept. */
public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private final int amplifier;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public int m_19564_() {
        return getAmplifier();
    }
}
