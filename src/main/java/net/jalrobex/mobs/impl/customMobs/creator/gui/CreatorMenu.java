/*
 * Serves as the base listener for the creator menus. Each instance registers itself for inventory
 * clicks. A click counts only if the view title equals that instance's title, ignoring case. The
 * click is then cancelled and wrapped in a CreatorClickEvent that carries the player's editor
 * session. It is then passed to the subclass's onEditorClick.
 */
package net.jalrobex.mobs.impl.customMobs.creator.gui;

import net.jalrobex.mobs.impl.customMobs.creator.MobCreation;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreatorHandler;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class CreatorMenu implements Listener {
    private static String sharedTitle;
    private String invName = "";

    static {
        if (CreatorMenu.getSharedTitle() != null) {
            CreatorMenu.setSharedTitle("");
        }
    }

    public CreatorMenu(JavaPlugin plugin) {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public String getInvName() {
        return this.invName;
    }

    public void setInvName(String invName) {
        // The title is stored with & codes already translated, because the view title it is
        // compared against holds the translated colour chars.
        this.invName = ChatColor.translateAlternateColorCodes('&', invName);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Clicks outside any inventory or on a slot with no item are ignored.
        if (event.getClickedInventory() != null && event.getCurrentItem() != null) {
            if (!event.getView().getTitle().equalsIgnoreCase(this.getInvName())) {
                return;
            }
            event.setCancelled(true);
            // The cast assumes the clicker is a Player.
            Player player = (Player)event.getWhoClicked();
            MobCreation creator = MobCreatorHandler.getHandler().getEditor(player.getUniqueId());
            CreatorClickEvent clickEvent = new CreatorClickEvent(event.getView(), event.getSlotType(), event.getSlot(), event.getClick(), event.getAction());
            event.setCursor(null);
            clickEvent.setCreator(creator);
            clickEvent.setPlayer(player);
            this.onEditorClick(clickEvent);
        }
    }

    void onEditorClick(CreatorClickEvent event) {
    }

    /**
     * Rounds a size up to whole rows of nine, with a minimum of 9 and a maximum of 54: 10 gives 9
     * + 9 = 18, and 60 gives min(63, 54) = 54.
     */
    public int getResponsiveInventorySize(int originalSize) {
        if (originalSize <= 9) {
            return 9;
        }
        return Math.min(originalSize / 9 * 9 + (originalSize % 9 > 0 ? 9 : 0), 54);
    }

    public static String color(String in) {
        return ChatColor.translateAlternateColorCodes('&', in);
    }

    public static void setSharedTitle(String sharedTitle) {
        CreatorMenu.sharedTitle = sharedTitle;
    }

    public static String getSharedTitle() {
        return sharedTitle;
    }
}
