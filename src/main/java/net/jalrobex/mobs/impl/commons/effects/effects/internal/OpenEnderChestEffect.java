/*
 * Shows the targeted player their own ender chest inventory. No arguments are registered and args
 * is ignored. Three descriptor strings are decoded once at class load, from packed text through
 * toChars and decode. They reach the superclass constructor in the order 1, 0, 2.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class OpenEnderChestEffect extends AdvancedEffect {
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char partLength = '\u0019';
        int offset = -1;
        // Splits the packed text into consecutive parts. The initial partLength sizes the first
        // part, and the char right after each part gives the next part's length. Pre-incrementing
        // offset skips that char before each substring. The loop exits once offset reaches the
        // text's end.
        while (true) {
            offset++;
            decoded[index++] = decode(26, toChars(encoded.substring(offset, offset + partLength)));
            if ((offset += partLength) >= length) {
                break;
            }
            partLength = encoded.charAt(offset);
        }
        STRINGS = decoded;
    }

    public OpenEnderChestEffect(JavaPlugin plugin) {
        super(plugin, STRINGS[1], STRINGS[0], STRINGS[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        // The target entity must be a Player, since any other LivingEntity makes this cast throw
        // ClassCastException.
        Player player = (Player) entity;
        // The view is backed by the player's stored ender chest, so items moved in it change that
        // player's ender chest contents.
        player.openInventory(player.getEnderChest());
        return true;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Index 7 wraps back to the mask of index 0. Every char is XORed with the key combined
            // with its position's mask.
            switch (i % 7) {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 126;
                    break;
                case 2:
                    mask = 114;
                    break;
                case 3:
                    mask = 74;
                    break;
                case 4:
                    mask = 68;
                    break;
                case 5:
                    mask = 111;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
