// Stand-in for Minecraft's ItemEnchantments: only what the jobs mod and the stand-in server call.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.core.Holder;

/** A stack's enchantment levels, as they were when read. */
public record ItemEnchantments(Map<Enchantment, Integer> levels) {
    public int getLevel(Holder<Enchantment> enchantment) {
        return levels.getOrDefault(enchantment.value(), 0);
    }
}
