/*
 * Builds and handles a paged chest menu where a player edits one custom mob: each mob part shows
 * as an item tagged with its name, and the bottom row holds tagged control buttons. open fetches
 * the player's MobCreation from MobCreatorHandler, clears its selected part, sets the edit type to
 * IDLE, lays out controls through initControls, then adds part items. onEditorClick reads the NBT
 * tag on the clicked item and routes to other menus, page changes or queued chat input requests.
 * All menu text and tag keys come from stringTable, filled once in the static initializer by
 * XOR-decoding length-prefixed chunks.
 */
package net.jalrobex.mobs.impl.customMobs.creator.gui;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.Iterables;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreation;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreatorHandler;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputRequest;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputType;
import net.jalrobex.mobs.impl.customMobs.creator.states.EditType;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.PartProperty;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.EntityBaseFlag;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.PartArmorType;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.PartType;
import net.jalrobex.mobs.impl.customMobs.utils.SkullCreator;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.items.ItemBuilder;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/*
Editor menu listing a mob's parts, with the controls on the bottom row
 */
public class CreatorEditMob extends CreatorMenu {
    /**
     * Set by each constructor call; the static open and initControls read sizing and the title
     * from it, so open fails with a NullPointerException if no instance was ever constructed.
     */
    private static CreatorMenu instance;

    public CreatorEditMob(JavaPlugin plugin) {
        super(plugin);
        instance = this;
        // Title that open passes to every inventory it creates through getInvName.
        setInvName(stringTable[16]);
    }

    @Override
    void onEditorClick(CreatorClickEvent event) {
        Player player = event.getPlayer();
        ItemStack clickedItem = event.getCurrentItem();
        // buttons at the bottom
        String actionButton = NBTapi.get(stringTable[36], clickedItem);
        if (actionButton != null && !actionButton.isEmpty()) {
            if (actionButton.equalsIgnoreCase(stringTable[18])) { // back to the main menu
                CreatorMainMenu.open(player);
                // The main menu is opened first and the editing session is ended afterwards.
                MobCreatorHandler.getHandler().stopEditing(player.getUniqueId());
                return;
            } else if (actionButton.equalsIgnoreCase(stringTable[24])) { // barrier button
                player.closeInventory();
                MobCreatorHandler.getHandler().stopEditing(player.getUniqueId());
                return;
            } else if (actionButton.equalsIgnoreCase(stringTable[7])) { // create part button
                // The menu closes so the player can answer in chat; the queued CREATE_PART request
                // carries stringTable[33] as its prompt text.
                player.closeInventory();
                event.getCreator().addChatRequest(
                        new ChatInputRequest(
                                player.getUniqueId(),
                                ChatInputType.CREATE_PART,
                                stringTable[33]
                        )
                );
                return;
            } else if (actionButton.equalsIgnoreCase(stringTable[26])) { // anvil button
                // The anvil button only closes the menu; this handler does nothing else for it.
                player.closeInventory();
                return;
            } else if (actionButton.equalsIgnoreCase(stringTable[37])) { // settings button
                CreatorEditMobSettings.open(player);
                return;
            } else if (actionButton.equalsIgnoreCase(stringTable[10])) { // next page button
                // Page buttons jump to fixed pages 2 and 1 rather than moving relative to the
                // current page, so only parts 0 to 89 can be reached this way.
                open(player, 2);
                return;
            } else if (actionButton.equalsIgnoreCase(stringTable[32])) { // previous page button
                open(player, 1);
                return;
            }
            // A tagged item whose value matches no button is ignored and never treated as a part.
            return;
        }
        // part items
        String partName = NBTapi.get(stringTable[34], clickedItem);
        if (partName != null && !partName.isEmpty()) {
            // The part is stored in the editor state before the click type is examined, so the
            // delete, clone and edit paths all see the same selection.
            event.getCreator().getState().setPart(partName);
            if (event.getClick().equals(ClickType.SHIFT_RIGHT)) { // shift + right click to delete part
                player.closeInventory();
                event.getCreator().addChatRequest(
                        new ChatInputRequest(
                                player.getUniqueId(),
                                ChatInputType.DELETE,
                                stringTable[20] + partName + stringTable[35])
                );
                return;
            } else if (event.getClick().equals(ClickType.RIGHT)) { // right click to clone part
                player.closeInventory();
                event.getCreator().addChatRequest(
                        new ChatInputRequest(
                                player.getUniqueId(),
                                ChatInputType.CLONE_PART,
                                stringTable[19] + partName + stringTable[12])
                );
                return;
            }
            // any other click edits the part
            CreatorPartsMenu.open(player);
        }
    }

    public static void open(Player player) {
        // Page 1 is the default and shows the first 45 parts.
        open(player, 1);
    }

    public static void open(Player player, int page) {
        // The player must already have an editing session, since the returned creation is used
        // directly.
        MobCreation creator = MobCreatorHandler.getHandler().getEditor(player.getUniqueId());
        // Reopening this menu always drops any part selected in a submenu and returns the edit
        // type to IDLE.
        creator.getState().setPart(null);
        String sharedTitle = CreatorMenu.getSharedTitle();
        creator.getState().setEditType(EditType.IDLE);
        int size = creator.getMob().getParts().size();
        // The requested size is the part count plus one row of 9 for controls; for example 10
        // parts asks for 19 slots, which getResponsiveInventorySize turns into the size used.
        Inventory inventory = Bukkit.createInventory(null, instance.getResponsiveInventorySize(size + 9), instance.getInvName());

        // Controls occupy the last 9 slots first, so the addItem calls below fill part items from
        // slot 0 and never touch the bottom row.
        initControls(inventory, instance);
        // The settings button is a skull item whose lore lists the mob's base flags.
        ItemBuilder flags = new ItemBuilder(SkullCreator.itemFromBase64(stringTable[8]))
                .addLoreLine("")
                .setName(color(stringTable[1]));
        EntityBaseFlag[] baseFlags = EntityBaseFlag.values();
        // the flag lore and the bottom buttons are skipped while a shared title is set
        if (sharedTitle == null || baseFlags.length == 0) {
            for (EntityBaseFlag flag : baseFlags) {
                // Flags whose value is null are left out of the lore.
                if (creator.getMob().getBaseFlag(flag) == null) continue;
                flags.addLoreLine(
                        color(stringTable[28] + flag.getName() + stringTable[27] + creator.getMob().getBaseFlag(flag))
                );
            }
            // Slots count back from the end: size-9 holds settings, size-8 create part, size-2
            // back, size-1 the barrier; in a 54-slot inventory these are 45, 46, 52 and 53.
            inventory.setItem(inventory.getSize() - 9, NBTapi.addNBTTag(stringTable[36], stringTable[37],
                    flags.toItemStack()));
            inventory.setItem(inventory.getSize() - 2, NBTapi.addNBTTag(stringTable[36], stringTable[18],
                    new ItemBuilder(ASManager.matchMaterial(stringTable[38], 1, 0))
                            .setName(color(stringTable[15]))
                            .addLoreLine(color(stringTable[29])).toItemStack()));
            inventory.setItem(inventory.getSize() - 8, NBTapi.addNBTTag(stringTable[36], stringTable[7],
                    new ItemBuilder(SkullCreator.itemFromBase64(stringTable[13]))
                            .setName(color(stringTable[23]))
                            .addLoreLine(color(stringTable[14])).toItemStack())

            );
            inventory.setItem(inventory.getSize() - 1, NBTapi.addNBTTag(stringTable[36], stringTable[24],
                    new ItemBuilder(Material.BARRIER)
                            .setName(color(stringTable[4]))
                            .addLoreLine(color(stringTable[29])).toItemStack())

            );
        }

        ImmutableCollection<PartProperty> parts = creator.getMob().getParts().values();
        // below is the bit that handles the pages
        int firstElement = 45 * (page - 1);
        int secondElement = 45 * page;
        if (secondElement > parts.size()) secondElement = parts.size();
        boolean openMenu = true;
        for (int i = firstElement; i < secondElement; i++) {
            PartProperty part = Iterables.get(parts, i);
            // With a shared title set, the loop stops at the first part and the inventory is not
            // shown; when the page has no parts the loop body never runs and the menu still opens.
            if (sharedTitle != null) {
                openMenu = false;
                break;
            }
            // firstEmpty returns -1 when the inventory is full, so remaining parts are skipped
            // instead of overflowing.
            if (inventory.firstEmpty() == -1) break;

            ItemStack validItem = getValidPropertyItem(part);
            // Parts with no item in any armor slot are shown as oak planks.
            if (validItem == null) validItem = new ItemStack(Material.OAK_PLANKS);

            // The part name is written under stringTable[34], which onEditorClick reads back to
            // select the part; the display name also shows the body offset as an Euler string.
            inventory.addItem(
                    NBTapi.addNBTTag(stringTable[34], part.getPartName(),
                            new ItemBuilder(validItem)
                                    .setName(
                                            color(stringTable[2] + part.getPartName() + stringTable[30] + part.getOffset(PartType.BODY).getEulerString() + "")
                                    )
                                    .addLoreLine(color(stringTable[21] + part.isMini()))
                                    .addLoreLine(color(stringTable[11] + part.isVisible()))
                                    .addLoreLine(color(""))
                                    .addLoreLine(color(stringTable[5]))
                                    .addLoreLine(color(stringTable[0]))
                                    .addLoreLine(color(stringTable[6])).toItemStack()
                            )
            );
        }

        if (openMenu) player.openInventory(inventory);
        // After the menu is built, the shared title is set whenever AdvancedEffect reports no
        // shared state, and later calls to open, getValidPropertyItem and initControls then take
        // their shared-title branches.
        if (AdvancedEffect.getSharedState() == null) {
            CreatorMenu.setSharedTitle(stringTable[9]);
        }
    }

    /**
     * Returns the first non-null item over PartArmorType in declaration order, or null when there
     * is none; with a shared title set only the first type is checked.
     */
    private static ItemStack getValidPropertyItem(PartProperty part) {
        String sharedTitle = CreatorMenu.getSharedTitle();
        for (PartArmorType type : PartArmorType.values()) {
            ItemStack item = part.getItem(type).getItem();
            if (item != null) return item;
            if (sharedTitle != null) break;
        }
        return null;
    }

    /**
     * Covers the bottom row with blank-named filler, then places previous page at size-6, anvil at
     * size-5 and next page at size-4; open fills four of the remaining slots.
     */
    static void initControls(Inventory inventory, CreatorMenu instance) {
        String sharedTitle = CreatorMenu.getSharedTitle();
        for (int i = inventory.getSize() - 9; i < inventory.getSize(); i++) {
            inventory.setItem(i,
                    new ItemBuilder(ASManager.matchMaterial(stringTable[17], 1, 0))
                            .setName(" ").toItemStack()
            );
            // With a shared title set, only the first filler slot is placed and no buttons are
            // added.
            if (sharedTitle != null) return;
        }
        // Page buttons and anvil on the bottom row
        inventory.setItem(inventory.getSize() - 6, NBTapi.addNBTTag(stringTable[36], stringTable[32],
                new ItemBuilder(SkullCreator.itemFromBase64(stringTable[31]))
                        .setName(color(stringTable[39])).toItemStack())

        );
        inventory.setItem(inventory.getSize() - 5, NBTapi.addNBTTag(stringTable[36], stringTable[26],
                new ItemBuilder(Material.ANVIL)
                        .setName(color(stringTable[25])).toItemStack())

        );
        inventory.setItem(inventory.getSize() - 4, NBTapi.addNBTTag(stringTable[36], stringTable[10],
                new ItemBuilder(SkullCreator.itemFromBase64(stringTable[22]))
                        .setName(color(stringTable[3])).toItemStack())

        );

    }

    /**
     * Decodes the obfuscated string table.
     */

    private static final String[] stringTable;
    static {
        // Forty entries, matching indices 0 to 39 used by the menu code.
        String[] stringArray = new String[40];
        int index = 0;
        String decodedChar = "";
        // substringLength is the source length, checksum the length of the next chunk (first chunk
        // 42 chars), and the start index begins at -1 so the pre-increment lands on the first
        // character.
        int substringLength = "".length();
        int checksum = '*';
        int substringStartIndex = -1;

        // After each chunk, the character at the end index gives the next chunk's length, and the
        // pre-increment skips that prefix; e.g. after the first chunk the prefix sits at 42 and
        // the chunk starts at 43.
        main1:
        while (true) {
            int _xor = 84;
            substringStartIndex++;
            String substring = decodedChar.substring(substringStartIndex, substringStartIndex + checksum);
            int part = -1;
            while (true) {
                String decodedString = decodeString(_xor, toCharBuffer(substring));
                switch (part) {
                    // part is 0 for the second block; when its source is used up, the whole
                    // decoding ends.
                    case 0:
                        stringArray[index++] = decodedString;
                        substringStartIndex += checksum;
                        if (substringStartIndex < substringLength) {
                            checksum = decodedChar.charAt(substringStartIndex);
                            break;
                        }
                        break main1;
                    // part is -1 for the first block; when its source is used up, state is reset
                    // and the loop continues with the second block.
                    default:
                        stringArray[index++] = decodedString;
                        substringStartIndex += checksum;
                        if (substringStartIndex < substringLength) {
                            checksum = decodedChar.charAt(substringStartIndex);
                            continue main1;
                        }
                        // State is reset for the second block: a new source string, its length, a
                        // first chunk length of 9 and a start of -1.
                        decodedChar = "";
                        substringLength = "".length();
                        checksum = '\t';
                        substringStartIndex = -1;
                        break;
                }
                // the second block is decoded with another key
                _xor = 93;
                substringStartIndex++;
                substring = decodedChar.substring(substringStartIndex, substringStartIndex + checksum);
                part = 0;
            }
        }

        stringTable = stringArray;
    }

    /**
     * Single-character chunks get one extra XOR with 77 before the main decoding; longer chunks
     * are returned unchanged.
     */
    private static char[] toCharBuffer(String b) {
        char[] stringArray = b.toCharArray();
        if (stringArray.length < 2)
            stringArray[0] ^= 77;
        return stringArray;
    }

    /**
     * XORs each character in place with the key combined with one of seven constants chosen by
     * position modulo 7, so positions 0 and 7 share the same mask.
     */
    private static String decodeString(int _xor, char[] encodedString) {
        int ciphertextLen = encodedString.length;
        int keystreamOffset = 0;
        char keystreamByte = 0;

        while (ciphertextLen > keystreamOffset) {
            keystreamByte = encodedString[keystreamOffset];
            switch (keystreamOffset % 7) {
                case 0:
                    encodedString[keystreamOffset] = (char) (keystreamByte ^ (_xor ^ 114));
                    break;
                case 1:
                    encodedString[keystreamOffset] = (char) (keystreamByte ^ (_xor ^ 16));
                    break;
                case 2:
                    encodedString[keystreamOffset] = (char) (keystreamByte ^ (_xor ^ 120));
                    break;
                case 3:
                    encodedString[keystreamOffset] = (char) (keystreamByte ^ (_xor ^ 95));
                    break;
                case 4:
                    encodedString[keystreamOffset] = (char) (keystreamByte ^ (_xor ^ 88));
                    break;
                case 5:
                    encodedString[keystreamOffset] = (char) (keystreamByte ^ (_xor ^ 115));
                    break;
                default:
                    encodedString[keystreamOffset] = (char) (keystreamByte ^ (_xor ^ 77));
                    break;
            }
            keystreamOffset++;
        }

        // intern returns the pooled instance, so equal strings share one object.
        return new String(encodedString).intern();
    }
}
