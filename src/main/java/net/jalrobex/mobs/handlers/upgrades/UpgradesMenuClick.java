package net.jalrobex.mobs.handlers.upgrades;

import java.text.NumberFormat;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.spawners.AdvancedSpawner;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class UpgradesMenuClick implements Listener {

    private final UpgradesHandler handler;

    public UpgradesMenuClick(UpgradesHandler handler) {
        this.handler = handler;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (event.getCurrentItem() == null) return;
        if (!event.getView().getTitle().equalsIgnoreCase(handler.getStringColored(strings[2]))) return;

        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();

        AdvancedSpawner spawner = handler.getOpenSpawner(player.getUniqueId());
        ItemStack item = event.getCurrentItem();

        if (!NBTapi.contains(strings[5], item)) return;
        int clickedLevel = Integer.parseInt(NBTapi.get(strings[5], item));

        int currentLevel = spawner.getLevel();
        if(clickedLevel <= currentLevel || currentLevel + 1 != clickedLevel) return;
        int price = handler.getUpgrade(clickedLevel).getPrice() * spawner.getStackCount();

        if(!Core.getEconomyHandler().charge(player, Core.getUpgradesHandler().getEconomy() + "" + price)){
            Text.sendMessage(player, Core.getLocaleHandler().getString(strings[3]));
            return;
        }

        spawner.setLevel(clickedLevel);
        Core.getUpgradesHandler().getUpgradesMenu().openInventory(player, spawner);

        Text.sendMessage(player, Core.getLocaleHandler().getString(strings[4]).replace(strings[1],
                NumberFormat.getInstance().format(price)).replace(strings[0], Core.getUpgradesHandler().getEconomy()));

    }

    // XORs every char with the key and a mask picked by its position
    private static String decrypt(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 19;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 27;
                    break;
                case 4:
                    mask = 53;
                    break;
                case 5:
                    mask = 45;
                    break;
                default:
                    mask = 118;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    private static char[] toCipherChars(String input) {
        char[] chars = input.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 0x76;
        }

        return chars;
    }

    private static final String[] strings;

    // Decodes this class's string table from length-prefixed chunks
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u000e';
        int index = -1;
        chunks:
        while (true) {
            int key = 84;
            index++;
            String chunk = data.substring(index, index + chunkLength);
            int stage = -1;
            while (true) {
                String value = decrypt(key, toCipherChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((index += chunkLength) < dataLength) {
                            chunkLength = data.charAt(index);
                            break;
                        }
                        strings = decoded;
                        break chunks;
                    default:
                        decoded[count++] = value;
                        if ((index += chunkLength) < dataLength) {
                            chunkLength = data.charAt(index);
                            continue chunks;
                        }
                        data = "";
                        dataLength = data.length();
                        chunkLength = '\u0012';
                        index = -1;
                        break;
                }
                key = 115;
                index++;
                chunk = data.substring(index, index + chunkLength);
                stage = 0;
            }
        }
    }
}
