/*
 * Lets a player open the mob creator only when the first inventory slot is free. If that slot is
 * taken, the player gets a colour-translated failure message and the method returns false.
 * Otherwise the shared MobCreatorHandler opens the editor and the method returns true. The message
 * is built once, when the class loads, by the two private helpers.
 */
package net.jalrobex.mobs.impl.customMobs.creator;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class CreatorCommandHandler {
    private static final String commandFailMessage = decryptString(29,
            toXorChars(""));

    public static boolean parseCommand(Player player) {
        // firstEmpty() gives the index of the first free slot, or -1 when the inventory is full,
        // so only a free slot 0 passes and a full inventory also fails.
        if (player.getInventory().firstEmpty() != 0) {
            player.sendMessage(color(commandFailMessage));
            return false;
        }
        // getHandler() returns the instance stored by the MobCreatorHandler constructor, so that
        // constructor must have run before this call.
        MobCreatorHandler.getHandler().openEditor(player);
        return true;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    // Decodes the XOR-encoded characters in place using the seed and a per-position mask.
    private static String decryptString(int seed, char[] chars) {
        int length = chars.length;
        char[] working = chars;
        int key = seed;
        int index = 0;
        while (true) {
            int len = length;
            char[] unusedChars = working;
            int unusedKey = key;
            length = len;
            if (len <= index) {
                return new String(working).intern();
            }
            char[] target = working;
            int currentKey = key;
            int position = index;
            char c = target[position];
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 14;
                    break;
                case 2:
                    mask = 32;
                    break;
                case 3:
                    mask = 4;
                    break;
                case 4:
                    mask = 90;
                    break;
                case 5:
                    mask = 20;
                    break;
                default:
                    mask = 67;
                    break;
            }
            // Each char is XORed with the seed XORed with a mask picked by position modulo 7; with
            // seed 29, position 8 uses mask 14, so the char is XORed with 29 ^ 14 = 19.
            target[position] = (char) (c ^ (currentKey ^ mask));
            index++;
        }
    }

    private static String color(String message) {
        // Turns '&' colour codes into the section-sign codes the client renders.
        return ChatColor.translateAlternateColorCodes('&',message);
    }
}
