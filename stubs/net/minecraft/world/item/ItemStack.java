// Stand-in for the game server: a number of one item.
package net.minecraft.world.item;

public class ItemStack {

    private final String item;
    private int count;

    public ItemStack(String item, int count) {
        this.item = item;
        this.count = count;
    }

    public ItemStack copy() { return new ItemStack(item, count); }
    public boolean isEmpty() { return count <= 0; }
    public void setCount(int count) { this.count = count; }

    @Override
    public String toString() { return count + " " + item; }
}
