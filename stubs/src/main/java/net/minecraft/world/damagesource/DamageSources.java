// Stand-in for Minecraft's DamageSources: only what the jobs mod and the stand-in server call.
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource magic() {
        return new DamageSource(null);
    }

    public DamageSource m_269425_() {
        return magic();
    }
}
