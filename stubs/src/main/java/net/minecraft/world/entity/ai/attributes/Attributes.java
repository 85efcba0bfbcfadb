// Stand-in for Minecraft's Attributes: only what the jobs mod and the stand-in server call.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute(20.0);
    public static final Attribute f_22276_ = MAX_HEALTH;
}
