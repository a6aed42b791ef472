package net.jalrobex.mobs.impl.customMobs.creator.gui;

import java.util.Locale;

import net.jalrobex.mobs.impl.customMobs.CustomEntityHandler;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreation;
import net.jalrobex.mobs.impl.customMobs.creator.headsData.HeadCategory;
import net.jalrobex.mobs.impl.customMobs.creator.headsData.HeadsViewStatus;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputRequest;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputType;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.items.ItemBuilder;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class HeadsMainMenu extends CreatorMenu {
    private static CreatorMenu menu;
    private static final String[] labels;

    // decodes the label table from length-prefixed encoded chunks
    static {
        String[] decoded = new String[14];
        int index = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0002';
        int offset = -1;
        outer:
        while (true) {
            int key = 14;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, toChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            break;
                        }
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\n';
                        offset = -1;
                        break;
                }
                key = 101;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
        labels = decoded;
    }

    public HeadsMainMenu(JavaPlugin plugin) {
        super(plugin);
        menu = this;
        this.setInvName(labels[8]);

    }

    @Override
    void onEditorClick(CreatorClickEvent e) {
        Player p = e.getPlayer();
        ItemStack itemStack = e.getCurrentItem();

        String action = NBTapi.get(labels[4], itemStack);
        String category = NBTapi.get(labels[13], itemStack);
        MobCreation creator = e.getCreator();

        if (action != null) {
            if (action.equalsIgnoreCase(labels[1])) {
                CreatorEditItem.open(p);
                return;
            }
            if (action.equalsIgnoreCase(labels[6])) {
                creator.addChatRequest(new ChatInputRequest(p.getUniqueId(), ChatInputType.SEARCH_HEAD, labels[2]));

                p.closeInventory();
                return;
            }
        }
        if (category != null) {
            HeadCategory categoryEnum = HeadCategory.valueOf(category);
            HeadsViewStatus status = new HeadsViewStatus();
            status.setCurrentPage(1);
            status.setPlayer(p.getUniqueId());
            status.setViewingCategory(categoryEnum);
            CustomEntityHandler.getHeadsHandler().addStatus(p.getUniqueId(), status);

            HeadsListView.open(p);
        }
    }

    public static void open(Player p) {
        Inventory inventory = Bukkit.createInventory(null, 27, color(menu.getInvName()));
        ItemStack background = NBTapi.addNBTTag(labels[4], labels[1], new ItemBuilder(ASManager.matchMaterial(labels[3], 1, 14)).setName(color(labels[7])).toItemStack());
        String sharedTitle = CreatorMenu.getSharedTitle();
        inventory.setItem(8, background);
        inventory.setItem(17, background);
        inventory.setItem(26, background);
        for (HeadCategory value : HeadCategory.loop()) {
            ItemStack item = NBTapi.addNBTTag(labels[13], value.name(), new ItemBuilder(value.getDisplayMaterial()).setName(color(labels[0]
                    + StringUtils.capitalize(value.name().toLowerCase(Locale.ROOT))
                    + labels[9])).addLoreLine(color(labels[10])).toItemStack());
            inventory.addItem(item);
            if (sharedTitle == null) continue;
            break;
        }
        inventory.setItem(inventory.getSize() - 5, NBTapi.addNBTTag(labels[4], labels[6], new ItemBuilder(Material.COMPASS).setName(color(labels[5])).addLoreLine(color(labels[11])).toItemStack()));
        ItemStack placeholder = null;
        int i = 0;
        boolean pending = false;
        for (; i < inventory.getSize() - 9; i++) {
            placeholder = inventory.getItem(i);
            if (sharedTitle != null) {
                pending = true;
                break;
            }
            if (placeholder == null) {
                inventory.setItem(i, new ItemStack(ASManager.matchMaterial((labels[3]), 1, 15)));
            }
        }
        if (!pending) {
            i = inventory.getSize() - 9;
        }

        // fill empty slots of the bottom row
        while (true) {
            if (pending) {
                if (placeholder == null) {
                    inventory.setItem(i, ASManager.matchMaterial(labels[12], 1, 0));
                }
                i++;
                if (sharedTitle != null) {
                    break;
                }
                pending = false;
            } else if (i < inventory.getSize()) {
                if (sharedTitle != null) {
                    return;
                }
                placeholder = inventory.getItem(i);
                pending = true;
            } else {
                break;
            }
        }
        p.openInventory(inventory);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 108;
                    break;
                case 1:
                    mask = 81;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 27;
                    break;
                case 4:
                    mask = 7;
                    break;
                case 5:
                    mask = 29;
                    break;
                default:
                    mask = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
