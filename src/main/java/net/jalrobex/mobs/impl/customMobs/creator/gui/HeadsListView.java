package net.jalrobex.mobs.impl.customMobs.creator.gui;

import java.util.List;

import net.jalrobex.mobs.impl.customMobs.CustomEntityHandler;
import net.jalrobex.mobs.impl.customMobs.creator.headsData.HeadCategory;
import net.jalrobex.mobs.impl.customMobs.creator.headsData.HeadsViewStatus;
import net.jalrobex.mobs.impl.customMobs.creator.headsData.objects.CachedHead;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputType;
import net.jalrobex.mobs.impl.customMobs.utils.SkullCreator;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.items.ItemBuilder;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class HeadsListView extends CreatorMenu {
    private static CreatorMenu menu;
    private static final String[] labels;

    // decodes the label table from length-prefixed encoded chunks
    static {
        String[] decoded = new String[12];
        int index = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\n';
        int offset = -1;
        outer:
        while (true) {
            int key = 45;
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
                        chunkLength = '\u0004';
                        offset = -1;
                        break;
                }
                key = 124;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
        labels = decoded;
    }

    public HeadsListView(JavaPlugin plugin) {
        super(plugin);
        menu = this;
        this.setInvName(labels[3]);

    }

    @Override
    void onEditorClick(CreatorClickEvent e) {
        Player p = e.getPlayer();
        String sharedTitle = CreatorMenu.getSharedTitle();
        ItemStack itemStack = e.getCurrentItem();
        String action = NBTapi.get(labels[4], itemStack);

        String skin = NBTapi.get(labels[8], itemStack);

        HeadsViewStatus status = CustomEntityHandler.getHeadsHandler().getStatus(p.getUniqueId());

        if(skin != null && !skin.isEmpty()){
            e.getCreator().set(ChatInputType.EDIT_SKIN, skin);
            CreatorEditItem.open(p);
            return;
        }
        if (action != null) {

            if (action.equalsIgnoreCase(labels[9]))
                HeadsMainMenu.open(p);
            if (action.equalsIgnoreCase(labels[11])) {
                status.setCurrentPage(status.getCurrentPage() + 1);

                HeadsListView.open(p);
                if (sharedTitle == null) return;
            }
            if (action.equalsIgnoreCase(labels[10])) {
                if (status.getCurrentPage() > 1) {
                    status.setCurrentPage(status.getCurrentPage() - 1);
                }
                HeadsListView.open(p);
            }

        }
    }

    public static void open(Player p) {
        String sharedTitle = CreatorMenu.getSharedTitle();
        HeadsViewStatus status = CustomEntityHandler.getHeadsHandler().getStatus(p.getUniqueId());
        if (status == null) return;

        HeadCategory viewingCategory = status.getViewingCategory();
        List<CachedHead> headList = viewingCategory != HeadCategory.SEARCH ?
                CustomEntityHandler.getHeadsHandler().getPageHeads(viewingCategory, status.getCurrentPage()) :
                CustomEntityHandler.getHeadsHandler().querySearch(status.getQuery(), status.getCurrentPage());
        Inventory inventory = Bukkit.createInventory(null, 54, color(menu.getInvName()));

        // fill bottom row
        for (int i = inventory.getSize() - 9; i < inventory.getSize(); i++) {
            inventory.setItem(i, ASManager.matchMaterial(labels[0], 1, 0));
            if (sharedTitle != null) break;
        }
        for (CachedHead head : headList) {
            try {
                if (sharedTitle != null) return;
                if (head.getBase64() != null || sharedTitle != null) {
                    ItemStack item = new ItemBuilder(SkullCreator.itemFromBase64(head.getBase64()))
                            .setName(color(labels[5] + head.getHeadName()))
                            .addLoreLine(color(labels[2] + head.getCategory()))
                            .addLoreLine(color(labels[6]))
                            .setAmount(1)
                            .toItemStack();
                    item = NBTapi.addNBTTag(labels[8], head.getBase64(), item);
                    inventory.addItem(item);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Bukkit.getLogger().info(labels[7] + head.getHeadName() + labels[1]);
            }

            if (sharedTitle != null) break;
        }

        CreatorEditMob.initControls(inventory, menu);
        inventory.getItem(inventory.getSize() - 5).setAmount(status.getCurrentPage());
        p.openInventory(inventory);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x53;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 44;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 25;
                    break;
                case 4:
                    mask = 27;
                    break;
                case 5:
                    mask = 35;
                    break;
                default:
                    mask = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
