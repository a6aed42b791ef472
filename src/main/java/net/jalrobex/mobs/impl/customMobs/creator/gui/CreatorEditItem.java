package net.jalrobex.mobs.impl.customMobs.creator.gui;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.jalrobex.mobs.impl.customMobs.creator.MobCreation;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreatorHandler;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputRequest;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputType;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.ItemProperty;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.PartType;
import net.jalrobex.mobs.impl.customMobs.utils.SkullCreator;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.items.ItemBuilder;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class CreatorEditItem extends CreatorMenu {
    private static CreatorMenu instance;
    private static final int[] skinSlots = new int[]{19, 20, 21, 22, 23, 24, 25};

    public CreatorEditItem(JavaPlugin plugin) {
        super(plugin);
        instance = this;
        this.setInvName(strings[34]);
    }

    @Override
    void onEditorClick(CreatorClickEvent e) {
        Player player = e.getPlayer();
        ItemStack currentItem = e.getCurrentItem();
        String type = NBTapi.get(strings[39], currentItem);
        if (type != null) {
            if (type.equalsIgnoreCase(strings[24])) {
                CreatorEditPart.open(player);
            } else if (type.equalsIgnoreCase(strings[38])) {
                player.closeInventory();
            } else if (type.equalsIgnoreCase(strings[1])) {
                player.closeInventory();
                e.getCreator().addChatRequest(new ChatInputRequest(player.getUniqueId(), ChatInputType.EDIT_ITEM, strings[4]));
            } else if (type.equalsIgnoreCase(strings[27])) {
                String skin = NBTapi.get(strings[3], currentItem);
                e.getCreator().set(ChatInputType.EDIT_SKIN, skin);
                open(player);
            } else if (type.equalsIgnoreCase(strings[28])) {
                String owner = NBTapi.get(strings[21], e.getInventory().getItem(1));
                e.getCreator().set(ChatInputType.SAVE_SKIN, owner);
                open(player);
            } else if (type.equalsIgnoreCase(strings[7])) {
                player.closeInventory();
                e.getCreator().addChatRequest(new ChatInputRequest(player.getUniqueId(), ChatInputType.CUSTOM_SKIN, strings[25]));
            } else if (type.equalsIgnoreCase(strings[20])) {
                e.getCreator().set(ChatInputType.EDIT_ITEM, null);
                open(player);
            } else if (type.equalsIgnoreCase(strings[6])) {
                player.closeInventory();
                HeadsMainMenu.open(player);
            }
        }
    }

    public static void open(Player player) {
        MobCreation creation = MobCreatorHandler.getHandler().getEditor(player.getUniqueId());
        ItemProperty itemProperty = creation.getMob().getPart(creation.getState().getPart())
                .getItem(PartType.valueOf(creation.getState().getEditType().name()).getArmorType());
        ItemStack item = Optional.ofNullable(itemProperty.getItem()).orElse(new ItemStack(Material.BARRIER));
        ItemStack ownerItem = NBTapi.addNBTTag(strings[21], itemProperty.getItem() == null ? null : itemProperty.getOwner(), item);
        Inventory inventory = Bukkit.createInventory(null, 36, CreatorEditItem.color(instance.getInvName()));
        int i = 0;
        while (i < 27) {
            inventory.setItem(i++, new ItemStack(ASManager.matchMaterial(strings[10], 1, 15)));
        }
        while (i < 36) {
            inventory.setItem(i++, ASManager.matchMaterial(strings[32], 1, 0));
        }
        inventory.setItem(1, new ItemBuilder(ownerItem).setName(CreatorEditItem.color(strings[35])).toItemStack());
        ItemStack chest = NBTapi.addNBTTag(strings[39], strings[6], new ItemBuilder(Material.CHEST).setName(CreatorEditItem.color(strings[9])).addLoreLine(CreatorEditItem.color(strings[30])).addLoreLine(CreatorEditItem.color(strings[18])).toItemStack());
        ItemStack head = NBTapi.addNBTTag(strings[39], strings[20], new ItemBuilder(SkullCreator.itemFromBase64(strings[37])).setName(CreatorEditItem.color(strings[8])).addLoreLine(CreatorEditItem.color(strings[22])).toItemStack());
        ItemStack save = NBTapi.addNBTTag(strings[39], strings[1], new ItemBuilder(ASManager.matchMaterial(strings[19], 1, 0)).setName(CreatorEditItem.color(strings[2])).addLoreLine(CreatorEditItem.color(strings[23])).addLoreLine(CreatorEditItem.color(strings[26])).toItemStack());
        ItemStack reset = NBTapi.addNBTTag(strings[39], strings[7], new ItemBuilder(ASManager.matchMaterial(strings[17], 1, 0)).setName(CreatorEditItem.color(strings[31])).addLoreLine(CreatorEditItem.color(strings[29])).addLoreLine(CreatorEditItem.color(strings[11])).toItemStack());
        inventory.setItem(4, head);
        inventory.setItem(5, save);
        inventory.setItem(6, chest);
        inventory.setItem(7, reset);
        ItemStack notPresentItem = NBTapi.addNBTTag(strings[39], strings[28], new ItemBuilder(ASManager.matchMaterial(strings[16], 1, 3)).setName(CreatorEditItem.color(strings[12])).addLoreLine(CreatorEditItem.color(strings[13])).toItemStack());
        List<String> skins = creation.getMob().getSkinMap().keySet().stream().limit(skinSlots.length).collect(Collectors.toList());
        for (int slot : skinSlots) {
            int pos = slot - CreatorEditItem.skinSlots[0];
            if (skins.size() < pos + 1) {
                notPresentItem.setAmount(pos + 1);
                inventory.setItem(slot, notPresentItem);
            } else {
                String skin = creation.getMob().getSkin(skins.get(pos));
                inventory.setItem(slot, NBTapi.addNBTTag(strings[39], strings[27], NBTapi.addNBTTag(strings[3], skin, new ItemBuilder(SkullCreator.itemFromBase64(skin)).setName(CreatorEditItem.color(strings[15] + skins.get(pos))).addLoreLine(CreatorEditItem.color(strings[5])).setAmount(pos + 1).toItemStack())));
            }
        }
        CreatorEditItem.miniMenuController(player, inventory, color(strings[33]), color(strings[36]), color(strings[14]));
        player.openInventory(inventory);
    }

    static void miniMenuController(Player player, Inventory inventory, String cancelName, String cancelLore, String saveName) {
        inventory.setItem(inventory.getSize() - 2, NBTapi.addNBTTag(strings[39], strings[24], new ItemBuilder(ASManager.matchMaterial(strings[0], 1, 0)).setName(cancelName).addLoreLine(cancelLore).toItemStack()));
        inventory.setItem(inventory.getSize() - 5, NBTapi.addNBTTag(strings[39], strings[38], new ItemBuilder(Material.ANVIL).setName(saveName).toItemStack()));
    }

    private static final String[] strings;

    private static String decode(int key, char[] chars) {
        int index = 0;
        int length = chars.length;
        while (index < length) {
            int mask;
            switch (index % 7) {
                case 0: {
                    mask = 41;
                    break;
                }
                case 1: {
                    mask = 96;
                    break;
                }
                case 2: {
                    mask = 30;
                    break;
                }
                case 3: {
                    mask = 49;
                    break;
                }
                case 4: {
                    mask = 43;
                    break;
                }
                case 5: {
                    mask = 38;
                    break;
                }
                default: {
                    mask = 67;
                }
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
        }
        return new String(chars).intern();
    }

    private static char[] toChars(String part) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    // Builds the string table from two length-prefixed encoded blocks
    static {
        String[] decoded = new String[40];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunk = '\t';
        int pos = -1;
        outer:
        while (true) {
            int key = 109;
            pos++;
            String part = data.substring(pos, pos + chunk);
            int stage = -1;
            while (true) {
                String value = decode(key, toChars(part));
                if (stage == 0) {
                    decoded[count++] = value;
                    if ((pos += chunk) < length) {
                        chunk = data.charAt(pos);
                    } else {
                        break outer;
                    }
                } else {
                    decoded[count++] = value;
                    if ((pos += chunk) < length) {
                        chunk = data.charAt(pos);
                        continue outer;
                    }
                    data = "";
                    length = "".length();
                    chunk = '\u0005';
                    pos = -1;
                }
                key = 64;
                pos++;
                part = data.substring(pos, pos + chunk);
                stage = 0;
            }
        }
        strings = decoded;
    }
}
