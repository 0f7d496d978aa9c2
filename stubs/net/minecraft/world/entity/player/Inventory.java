// Stand-in for the game server: a player's stacks, without a size limit.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {

    public final List<ItemStack> items = new ArrayList<>();

    /** Takes the whole stack in, leaving it empty. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        items.add(stack.copy());
        stack.setCount(0);
        return true;
    }
}
