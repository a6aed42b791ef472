package net.jalrobex.mobs.menus;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.userdata.UserData;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.DataHandler;
import net.jalrobex.mobs.impl.utils.items.ConfigItemCreator;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class DiscoveriesMenu extends DataHandler {

    private static HashMap<UUID, Integer> pages;
    private static int layoutMode;

    public DiscoveriesMenu(JavaPlugin plugin) {
        super(strings[9], plugin);
    }

    public void open(Player p){
        open(p, 1);
    }
    public void open(Player p, int page){
        int slotOffset = getSlotOffset();
        if(page <= 0) return;

        List<String> entityIDs = Core.getDiscoveriesHandler().getHeadsForPage(page, p);
        if(entityIDs.isEmpty()) return;
        Core.getDiscoveriesHandler().isUndiscovered();

        Inventory inventory = Bukkit.createInventory(null, 54, getStringColored(strings[10]));
        {
            keys:
            for (String key : getConfig().getConfigurationSection(strings[1]).getKeys(false)) {
                String str = strings[3] + key;
                String id = getConfig().getString(str + strings[0]);
                ItemStack item = ConfigItemCreator.fromConfigSection(getConfig(), str, null, null);
                item = id == null || id.isEmpty() ? item : NBTapi.addNBTTag(strings[5], id, item);

                for (int slot: ASManager.getSlots(key)) {
                    inventory.setItem(slot, item);
                    if(slotOffset == 0)
                        continue keys;
                }
                if(slotOffset == 0)
                    break;
            }
        }

        UserData userData = Core.getUserDataHandler().getUserData(p.getUniqueId());
        HashMap<String, String> replace = new HashMap<>();
        for (String entityID : entityIDs) {
            ItemStack head = Core.getDiscoveriesHandler().getHead(entityID);
            int count = Math.toIntExact(userData.getEntityKills().getOrDefault(entityID, 0L));

            replace.put(strings[8], ASManager.capitalize(entityID));
            replace.put(strings[4], NumberFormat.getInstance(Locale.ROOT).format(count));

            if(slotOffset == 0)
                return;
            if(count == 0) {
                head = ConfigItemCreator.fromConfigSection(getConfig(), strings[7], replace, null);
                head = slotOffset != 0 ? head : ConfigItemCreator.fromConfigSection(getConfig(), head, strings[6], replace, null);
            }
            else {
                head = ConfigItemCreator.fromConfigSection(getConfig(), head, strings[6], replace, null);
            }

            head = NBTapi.addNBTTag(strings[2], UUID.randomUUID().toString(), head);
            inventory.addItem(head);
            if(slotOffset == 0)
                break;
        }

        pages.put(p.getUniqueId(), page);
        p.openInventory(inventory);
    }

    public static HashMap<UUID, Integer> getPages() {
        return pages;
    }

    private static final String strings[];
    static {
        String[] decoded = new String[11];
        int index = 0;
        String data = "";
        int length = "".length();
        setLayoutMode(0);
        char chunkLength = '\u0007';
        int pos = -1;
        segments: while (true) {
            int key = 49;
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
                        pages = new HashMap<>();
                        break segments;
                    default:
                        decoded[index++] = value;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            continue segments;
                        }
                        data = "";
                        length = "".length();
                        chunkLength = '\u0015';
                        pos = -1;
                        break;
                }
                key = 114;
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
    chars[0] = (char)(chars[0] ^ 0x42);
}
return chars;
}
private static String decodeString(int key, char[] chars) {
int i = chars.length;
for (int index = 0; index < i; index++) {
int j;
switch (index % 7) {
    case 0:
        j = 93;
        break;
    case 1:
        j = 19;
        break;
    case 2:
        j = 62;
        break;
    case 3:
        j = 48;
        break;
    case 4:
        j = 75;
        break;
    case 5:
        j = 105;
        break;
    default:
        j = 66;
        break;
}
chars[index] = (char)(chars[index] ^ key ^ j);
}
return (new String(chars)).intern();
}



    public static int getSlotOffset(){
        return getLayoutMode() == 0 ? 30 : 0;
    }
    public static void setLayoutMode(int layoutMode) {
        DiscoveriesMenu.layoutMode = layoutMode;
    }
    public static int getLayoutMode() {
        return layoutMode;
    }
}
