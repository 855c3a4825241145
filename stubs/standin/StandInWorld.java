// Stand-in server part (what CraftBukkit's CraftWorld and CraftBlock do): blocks by position. A chest, trapped
// chest or hopper's state holds its inventory; two chests of one type side by side are one double chest whose
// left side is the one with the lower x (or z).
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.Hopper;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps blocks by position, each giving the same live state object from every getState call,
 * whereas CraftBukkit builds a new snapshot for each call.
 */
public final class StandInWorld implements World {
    private static final int CHEST_SIZE = 27;

    private final String name;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();

    public StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), ignored -> new StandInBlock(x, y, z));
    }

    private final class StandInBlock implements Block {
        private final int x;
        private final int y;
        private final int z;
        private Material type = Material.AIR;
        private BlockState state = this::getLocation;

        StandInBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Material getType() {
            return type;
        }

        @Override
        public void setType(Material type) {
            this.type = type;
            if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
                state = new ChestState(this);
            } else if (type == Material.HOPPER) {
                state = new HopperState(this);
            } else {
                state = this::getLocation;
            }
        }

        @Override
        public Location getLocation() {
            return new Location(StandInWorld.this, x, y, z);
        }

        @Override
        public BlockState getState() {
            return state;
        }
    }

    private static class ContainerState implements Container {
        final StandInBlock block;
        final Inventory own;

        ContainerState(StandInBlock block, int size, String title) {
            this.block = block;
            this.own = new StandInInventory(this, size, title);
        }

        @Override
        public Location getLocation() {
            return block.getLocation();
        }

        @Override
        public Inventory getInventory() {
            return own;
        }
    }

    private static final class HopperState extends ContainerState implements Hopper {
        HopperState(StandInBlock block) {
            super(block, 5, "Item Hopper");
        }
    }

    private final class ChestState extends ContainerState implements Chest {
        ChestState(StandInBlock block) {
            super(block, CHEST_SIZE, "Chest");
        }

        /** The double chest's inventory when a chest of the same type stands beside this one, else its own. */
        @Override
        public Inventory getInventory() {
            ChestState other = neighbour();
            if (other == null) {
                return own;
            }
            ChestState left = other.block.x < block.x || other.block.z < block.z ? other : this;
            ChestState right = left == this ? other : this;
            return new StandInInventory(null, 2 * CHEST_SIZE, "Large Chest") {
                private final DoubleChest holder = new DoubleChest(left, this);

                @Override
                public InventoryHolder getHolder() {
                    return holder;
                }

                @Override
                public ItemStack getItem(int index) {
                    return index < CHEST_SIZE ? left.own.getItem(index) : right.own.getItem(index - CHEST_SIZE);
                }

                @Override
                public void setItem(int index, ItemStack item) {
                    if (index < CHEST_SIZE) {
                        left.own.setItem(index, item);
                    } else {
                        right.own.setItem(index - CHEST_SIZE, item);
                    }
                }
            };
        }

        private ChestState neighbour() {
            int[][] sides = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
            for (int[] side : sides) {
                Block beside = getBlockAt(block.x + side[0], block.y, block.z + side[1]);
                // Any adjacent block of the same type pairs with this chest, taking the first
                // match to the west, east, north and then south; in Minecraft a chest pairs only
                // as its block data says, by facing and chest type.
                if (beside.getType() == block.type) {
                    return (ChestState) beside.getState();
                }
            }
            return null;
        }
    }
}
