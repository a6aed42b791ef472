package net.jalrobex.mobs.listeners.menus;

import java.util.Locale;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.impl.utils.PlayASound;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;
import net.jalrobex.mobs.menus.DiscoveriesMenu;
import net.jalrobex.mobs.menus.MenuAction;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class DiscoveriesMenuClick implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (event.getCurrentItem() == null) return;
        if (!event.getView().getTitle().equalsIgnoreCase(Core.getDiscoveriesMenu().getStringColored(strings[3]))) return;

        event.setCancelled(true);
        Player p = (Player) event.getWhoClicked();

        ItemStack item = event.getCurrentItem();
        if(!NBTapi.contains(strings[4], item))
            return;

        String string = NBTapi.get(strings[4], item);
        string = string.toLowerCase(Locale.ROOT);

        MenuAction action = MenuAction.matchAction(string);
        if (action == null) {
            p.sendMessage(strings[2] + string + strings[1]);
            return;
        }

        PlayASound.playSound(Core.getInstance().getConfig().getString(strings[0]), p);
        int page = DiscoveriesMenu.getPages().getOrDefault(p.getUniqueId(), 1);
        switch(action){
            case NEXT_PAGE:
                Core.getDiscoveriesMenu().open(p, page+1);
                return;
            case PREVIOUS_PAGE:
                Core.getDiscoveriesMenu().open(p, page-1);
                return;
            case CLOSE:
                p.closeInventory();
                return;
        }
    }

    private static String[] storedStrings;
    public static void setStrings(String[] strs) {
        storedStrings = strs;
    }

    public static String[] getStrings(){
        return storedStrings;
    }

    private static final String[] strings;
    static {
        String[] decoded = new String[5];
        int index = 0;
        String data = "";
        int length = "".length();
        setStrings(null);
        char chunkLength = '\u000e';
        int pos = -1;
        segments: while (true) {
            int key = 16;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int segment = -1;
            while (true) {
                String value = decodeString(key, toXorChars(chunk));
                switch (segment) {
                    case 0:
                        decoded[index++] = value;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        break segments;
                    default:
                        decoded[index++] = value;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            continue segments;
                        }
                        data = "";
                        length = "".length();
                        chunkLength = '\u0005';
                        pos = -1;
                        break;
                }
                key = 122;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                segment = 0;
            }
        }
    }

// Decoding of the encoded string constants
private static char[] toXorChars(String value) {
char[] chars = value.toCharArray();
if (chars.length < 2) {
    chars[0] = (char)(chars[0] ^ 0x40);
}
return chars;
}
private static String decodeString(int key, char[] chars) {
int i = chars.length;
for (int index = 0; index < i; index++) {
int j;
switch (index % 7) {
    case 0:
        j = 125;
        break;
    case 1:
        j = 114;
        break;
    case 2:
        j = 106;
        break;
    case 3:
        j = 52;
        break;
    case 4:
        j = 45;
        break;
    case 5:
        j = 15;
        break;
    default:
        j = 64;
        break;
}
chars[index] = (char)(chars[index] ^ key ^ j);
}
return (new String(chars)).intern();
}
}
