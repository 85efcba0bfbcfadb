// Stand-in for Minecraft's ItemStack: only what the jobs mod and the stand-in server call.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Holds an item, a count and an enchantment map; unlike Minecraft's stack,
 * isSameItemSameComponents here compares only the item and the enchantments, not every data
 * component.
 */
public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public void grow(int amount) {
        count += amount;
    }

    public ItemStack copyWithCount(int newCount) {
        ItemStack copy = new ItemStack(item, newCount);
        copy.enchantments = new LinkedHashMap<>(enchantments);
        return copy;
    }

    /** Sets that enchantment to that level. */
    public void enchant(Holder<Enchantment> enchantment, int level) {
        enchantments.put(enchantment.value(), level);
    }

    public ItemEnchantments getEnchantments() {
        return new ItemEnchantments(new LinkedHashMap<>(enchantments));
    }

    public void setEnchantments(Map<Enchantment, Integer> levels) {
        enchantments = new LinkedHashMap<>(levels);
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.item == second.item && first.enchantments.equals(second.enchantments);
    }

    public Item m_41720_() {
        return getItem();
    }

    public int m_41613_() {
        return getCount();
    }

    public boolean m_41619_() {
        return isEmpty();
    }

    public void m_41774_(int amount) {
        shrink(amount);
    }
}
