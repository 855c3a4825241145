// Stand-in server part (what CraftBukkit's CraftPlayer does): a player's inventory (slot 0 is the main hand,
// slot 40 the off hand), cursor, open view, sneaking, the block looked at and the messages sent. Its clicks,
// drags, right-clicks and block breaks call the events a client's actions make, and carry the action out when no
// handler cancelled it.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public final class StandInPlayer implements Player {
    public static final int OFF_HAND_SLOT = 40;

    public final List<String> messages = new ArrayList<>();

    private final StandInServer server;
    private final UUID id;
    private final StandInInventory inventory = new StandInInventory(this, 41, "Inventory");
    private Location location;
    private ItemStack cursor;
    private InventoryView view;
    private boolean sneaking;
    private Block target;

    StandInPlayer(StandInServer server, UUID id, Location location) {
        this.server = server;
        this.id = id;
        this.location = location;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public void sendMessage(String message) {
        // Records the message in messages instead of sending it to a client.
        messages.add(message);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        // No InventoryOpenEvent is called, so no handler can stop the opening, unlike CraftBukkit.
        view = new InventoryView() {
            @Override
            public Inventory getTopInventory() {
                return top;
            }

            @Override
            public Inventory getBottomInventory() {
                return inventory;
            }

            @Override
            public HumanEntity getPlayer() {
                return StandInPlayer.this;
            }

            @Override
            public String getTitle() {
                return ((StandInInventory) top).getTitle();
            }
        };
        return view;
    }

    @Override
    public InventoryView getOpenInventory() {
        // Null when nothing is open, where CraftBukkit returns the player's own crafting view.
        return view;
    }

    @Override
    public void closeInventory() {
        if (view == null) {
            return;
        }
        InventoryView closing = view;
        view = null;
        server.callEvent(new InventoryCloseEvent(closing));
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void teleport(Location to) {
        // Moves the player without calling a PlayerTeleportEvent and returns nothing, where
        // Spigot's teleport returns whether it worked.
        location = to;
    }

    public void lookAt(Block block) {
        target = block;
    }

    @Override
    public Block getTargetBlockExact(int maxDistance) {
        // Uses the block given to lookAt and a straight-line distance check, where Spigot
        // ray-traces.
        if (target == null || target.getLocation().getWorld() != location.getWorld()
            || target.getLocation().distance(location) > maxDistance) {
            return null;
        }
        return target;
    }

    /** Right-clicks a block with the item in that hand; a container opens unless the event is cancelled. */
    public void rightClick(Block block, EquipmentSlot hand) {
        ItemStack item = inventory.getItem(hand == EquipmentSlot.HAND ? 0 : OFF_HAND_SLOT);
        PlayerInteractEvent event = new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, item, block, hand);
        server.callEvent(event);
        if (!event.isCancelled() && block.getState() instanceof Container) {
            openInventory(((Container) block.getState()).getInventory());
        }
    }

    /** Clicks a raw slot of the open view; hotbarButton is the number key pressed, or -1. */
    public InventoryClickEvent click(int rawSlot, InventoryAction action, int hotbarButton) {
        InventoryView open = view;
        InventoryClickEvent event = new InventoryClickEvent(open, rawSlot, action, hotbarButton);
        server.callEvent(event);
        if (event.isCancelled()) {
            return event;
        }
        ItemStack current = open.getItem(rawSlot);
        if (action == InventoryAction.HOTBAR_SWAP) {
            open.setItem(rawSlot, inventory.getItem(hotbarButton));
            inventory.setItem(hotbarButton, current);
        } else if (action == InventoryAction.MOVE_TO_OTHER_INVENTORY && current != null) {
            open.setItem(rawSlot, null);
            boolean fromTop = rawSlot < open.getTopInventory().getSize();
            (fromTop ? open.getBottomInventory() : open.getTopInventory()).addItem(current);
        } else if (action == InventoryAction.PLACE_ALL || action == InventoryAction.SWAP_WITH_CURSOR
            || action == InventoryAction.PICKUP_ALL) {
            open.setItem(rawSlot, cursor);
            cursor = current;
        } else if (action == InventoryAction.COLLECT_TO_CURSOR && cursor != null) {
            int slots = open.getTopInventory().getSize() + open.getBottomInventory().getSize();
            for (int slot = 0; slot < slots && cursor.getAmount() < StandInInventory.MAX_STACK; slot++) {
                ItemStack item = open.getItem(slot);
                if (!cursor.isSimilar(item)) {
                    continue;
                }
                int taken = Math.min(item.getAmount(), StandInInventory.MAX_STACK - cursor.getAmount());
                cursor.setAmount(cursor.getAmount() + taken);
                item.setAmount(item.getAmount() - taken);
                open.setItem(slot, item.getAmount() > 0 ? item : null);
            }
        }
        return event;
    }

    /** Drags the cursor over raw slots of the open view, leaving one item in each. */
    public InventoryDragEvent drag(Integer... rawSlots) {
        InventoryDragEvent event = new InventoryDragEvent(view, cursor, new LinkedHashSet<>(Arrays.asList(rawSlots)));
        server.callEvent(event);
        for (int slot : rawSlots) {
            if (event.isCancelled() || cursor == null) {
                break;
            }
            ItemStack one = cursor.clone();
            one.setAmount(1);
            view.setItem(slot, one);
            cursor.setAmount(cursor.getAmount() - 1);
            cursor = cursor.getAmount() > 0 ? cursor : null;
        }
        return event;
    }

    /** Breaks a block; it turns to air unless the event is cancelled. */
    public boolean breakBlock(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block);
        server.callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        block.setType(Material.AIR);
        return true;
    }
}
