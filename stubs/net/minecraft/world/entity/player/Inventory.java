// Stand-in for the game server: a player's 36 slots, one stack each.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {

    public final List<ItemStack> items = new ArrayList<>();

    /** Takes the whole stack into a free slot, leaving it empty; false when all slots are taken. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty() || items.size() >= 36) return false;
        items.add(stack.copy());
        stack.setCount(0);
        return true;
    }
}
