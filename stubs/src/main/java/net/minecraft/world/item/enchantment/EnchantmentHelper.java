// Stand-in for Minecraft's EnchantmentHelper, in its newer and its older form: only what the jobs mod and the stand-in server call.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getEnchantments();
    }

    /** The stack's enchantment levels, as a map that the caller may change. */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        return new LinkedHashMap<>(stack.getEnchantments().levels());
    }

    /** Replaces the stack's enchantments with those in the map. */
    public static void m_44865_(Map<Enchantment, Integer> levels, ItemStack stack) {
        stack.setEnchantments(levels);
    }

    /** That enchantment's level on the stack, 0 when it has none. */
    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        return stack.getEnchantments().levels().getOrDefault(enchantment, 0);
    }
}
