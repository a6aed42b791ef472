package net.jalrobex.mobs.impl.customMobs.creator.gui;

import java.util.Locale;

import net.jalrobex.mobs.impl.customMobs.creator.MobCreation;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreatorHandler;
import net.jalrobex.mobs.impl.customMobs.creator.controller.MovePartController;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputRequest;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputType;
import net.jalrobex.mobs.impl.customMobs.creator.states.EditType;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.PartProperty;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.PartType;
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

public class CreatorPartsMenu extends CreatorMenu {

    private static CreatorMenu instance;

    public CreatorPartsMenu(final JavaPlugin plugin) {
        super(plugin);
        instance = this;
        setInvName(labels[3]);
    }

    @Override
    void onEditorClick(CreatorClickEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getCurrentItem();
        MobCreatorHandler handler = MobCreatorHandler.getHandler();
        MobCreation editor = handler.getEditor(player.getUniqueId());

        String action = NBTapi.get(labels[26], item);


        if (action != null) {
            if (action.equalsIgnoreCase(labels[12])) {
                CreatorEditMob.open(player);
                return;
            }

            if (action.equalsIgnoreCase(labels[24])) {
                player.closeInventory();
                return;
            }

            if (action.equalsIgnoreCase(labels[14])) {
                PartProperty part = editor.getMob().getPart(editor.getState().getPart());
                boolean newValue = !part.isMini();
                editor.set(ChatInputType.MINI, newValue);
                open(player);
                return;
            }

            if (action.equalsIgnoreCase(labels[5])) {
                PartProperty part = editor.getMob().getPart(editor.getState().getPart());
                boolean newValue = !part.isVisible();
                editor.set(ChatInputType.VISIBLE, newValue);
                open(player);
                return;
            }

            if (action.equalsIgnoreCase(labels[9])) {
                ChatInputRequest request = new ChatInputRequest(
                        player.getUniqueId(),
                        ChatInputType.EDIT_NAME,
                        labels[28] + editor.getState().getPart() + labels[15] + editor.getState().getPart());
                editor.addChatRequest(request);
                player.closeInventory();
                return;
            }

            if (action.equalsIgnoreCase(labels[0])) {
                player.closeInventory();
                MovePartController.toggleForPlayer(player);
                return;
            }
        }

        String actionString = NBTapi.get(labels[36], item);
        if (actionString != null) {
            try {
                EditType editType = EditType.valueOf(actionString);
                editor.getState().setEditType(editType);
            } catch (Exception ex) {
                player.sendMessage(color(labels[18] + actionString + labels[13]));
                ex.printStackTrace();
            }

            CreatorEditPart.open(player);
            return;
        }

    }

    public static void open(Player player) {
        MobCreation editor = MobCreatorHandler.getHandler().getEditor(player.getUniqueId());

        if (editor.getState() != null)
            editor.getState().setEditType(EditType.IDLE);

        if (editor.getMob() == null || editor.getState() == null ||
                editor.getState().getPart() == null ||
                editor.getMob().getPart(editor.getState().getPart()) == null) {
            MobCreatorHandler.getHandler().stopEditing(player.getUniqueId());
            player.sendMessage(color(labels[8]));
            player.sendMessage(color(labels[33]));
            Bukkit.getLogger().warning(labels[29]);
            Bukkit.getLogger().warning(labels[4] + editor.getMob());
            Bukkit.getLogger().warning(labels[25] + editor.getState());
            Bukkit.getLogger().warning(labels[27] + (editor.getState() == null ? null : editor.getState().getPart()));
            Bukkit.getLogger().warning(labels[17] +
                    (editor.getMob() == null || editor.getState() == null ? null : editor.getMob().getPart(editor.getState().getPart())));
            Thread.dumpStack();
            return;
        }

        Inventory inv = Bukkit.createInventory(null, 27, color(instance.getInvName()));

        for (int i = 0; i < 18; i++) {
            inv.setItem(i, new ItemStack(ASManager.matchMaterial(labels[6], 1, 15)));
        }


        inv.setItem(1, NBTapi.addNBTTag(labels[26], labels[9], new ItemBuilder(Material.NAME_TAG)
                .setName(color(labels[34]))
                .toItemStack()));

        int index = 1;
        for (PartType part : PartType.values()) {
            inv.setItem(index + 1, NBTapi.addNBTTag(labels[36], part.name(),
                    new ItemBuilder(Material.ARMOR_STAND)
                            .setAmount(index)
                            .setName(color(labels[10] +
                                    StringUtils.capitalize(part.name().toLowerCase(
                                            Locale.ROOT).replace("","")))).toItemStack()));
            index = index + 1;
        }


        for (int i = 18; i < 27; i++) {
            inv.setItem(i, ASManager.matchMaterial(labels[7], 1, 0));
        }

        inv.setItem(22, NBTapi.addNBTTag(labels[26], labels[24],
                new ItemBuilder(Material.ANVIL).setName(color(labels[22])).toItemStack()));

        inv.setItem(18, NBTapi.addNBTTag(labels[26], labels[0],
                new ItemBuilder(Material.MINECART)
                        .setName(color(labels[19]))
                        .addLoreLine(color(""))
                        .addLoreLine(color(labels[31]))
                        .addLoreLine(color(labels[30])).toItemStack()));

        inv.setItem(19, NBTapi.addNBTTag(labels[26], labels[5],
                new ItemBuilder(ASManager.matchMaterial(labels[11], 1, 0))
                        .setName(color(labels[2]))
                        .addLoreLine(color(""))
                        .addLoreLine(color(labels[1] +
                                editor.getMob().getPart(editor.getState().getPart()).isVisible()))
                        .toItemStack())
        );

        inv.setItem(20, NBTapi.addNBTTag(labels[26], labels[14],
                new ItemBuilder(ASManager.matchMaterial(labels[23],1,0))
                        .setName(color(labels[35])).addLoreLine(color(""))
                        .addLoreLine(color(labels[20] +
                                editor.getMob().getPart(editor.getState().getPart()).isMini()))
                        .toItemStack())
        );

        inv.setItem(inv.getSize() - 2, NBTapi.addNBTTag(labels[26], labels[12],
                new ItemBuilder(ASManager.matchMaterial(labels[32],1,0))
                        .setName(color(labels[21]))
                        .addLoreLine(color(labels[16]))
                        .toItemStack()));

        player.openInventory(inv);
    }

    private static final String[] labels;

    // Decodes the encoded string table used by this menu.
    static {
        String[] decoded = new String[37];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0004';
        int offset = -1;
        outer: while (true) {
            int key = 51;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                String value = decodeString(key, prepareChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < dataLength) {
                            chunkLength = data.charAt(offset);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0019';
                        offset = -1;
                        break;
                }
                key = 21;
                offset++;
                chunk = data.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
        labels = decoded;
    }

    private static char[] prepareChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 13;
        }
        return chars;
    }

    private static String decodeString(int key, char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 12;
                    break;
                case 4:
                    mask = 69;
                    break;
                case 5:
                    mask = 9;
                    break;
                default:
                    mask = 13;
                    break;
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
    
}
