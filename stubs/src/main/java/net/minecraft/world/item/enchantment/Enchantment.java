// Stand-in for Minecraft's Enchantment: only what the jobs mod and the stand-in server call.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;

public class Enchantment {
    private final String name;

    public Enchantment(String name) {
        this.name = name;
    }

    /** The name with the level, such as "Sharpness 3". */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        return enchantment.value().m_44700_(level);
    }

    public Component m_44700_(int level) {
        return Component.literal(name + " " + level);
    }
}
