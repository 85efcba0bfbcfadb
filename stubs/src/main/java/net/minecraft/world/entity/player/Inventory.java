// Stand-in for Minecraft's Inventory, the 36 main slots: only what the jobs mod and the stand-in server call.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> f_35974_ = items;

    /**
     * Fills stacks of the same item up to 64, then empty slots, taking from the given stack. False
     * when it did not all fit; what is left stays in the given stack.
     */
    public boolean add(ItemStack stack) {
        for (ItemStack slot : items) {
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), 64 - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copyWithCount(Math.min(64, stack.getCount())));
                stack.shrink(items.get(i).getCount());
            }
        }
        return stack.isEmpty();
    }

    public boolean m_36054_(ItemStack stack) {
        return add(stack);
    }
}
