// Stand-in for the Spigot 1.20 API's org.bukkit.inventory.ItemStack: type, amount and meta; only the members
// BetterFilters and its runs call.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private StandInItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta != null ? meta.clone() : new StandInItemMeta();
    }

    /**
     * Always reports success, where Spigot's returns false when the meta cannot apply to the
     * item's type.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta != null ? ((StandInItemMeta) itemMeta).clone() : null;
        return true;
    }

    public boolean isSimilar(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        return type == stack.type && hasItemMeta() == stack.hasItemMeta()
            && (!hasItemMeta() || Objects.equals(meta, stack.meta));
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /**
     * Spigot's map also records a data version under "v"; this one has no version entry.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("type", type.name());
        if (amount != 1) {
            result.put("amount", amount);
        }
        if (hasItemMeta()) {
            result.put("meta", meta.serialize());
        }
        return result;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        Object amount = args.get("amount");
        ItemStack stack = new ItemStack(Material.valueOf(String.valueOf(args.get("type"))),
            amount instanceof Number ? ((Number) amount).intValue() : 1);
        if (args.get("meta") instanceof Map) {
            stack.meta = StandInItemMeta.deserialize((Map<?, ?>) args.get("meta"));
        }
        return stack;
    }
}
