/*
 * Shows text on a player's action bar. The constructor passes decoded strings 1, 0 and 2 to
 * AdvancedEffect and registers one String argument. executeEffect concatenates every argument,
 * runs the result through Text.modify, and sends it with ASManager.sendActionBar. The static block
 * that fills strings must finish before construction.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ActionbarEffect extends AdvancedEffect {

    /**
     * Filled once by the static initializer; read only in the constructor.
     */
    private static final String[] strings;

    public ActionbarEffect(JavaPlugin plugin) {
        super(plugin, strings[1], strings[0], strings[2]);

        // Only index 0 is declared, yet executeEffect joins every element of args, so ["Hello", "
        // world"] shows "Hello world" and ["a", "b"] shows "ab", with no separator added.
        addArgument(0, String.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity target, String[] args) {
        // Non-player targets are skipped but still report true, unlike AddFoodEffect, which
        // returns false for them.
        if (!(target instanceof Player)) {
            return true;
        }

        // Text.modify is applied to the joined string as a whole, not to each argument separately.
        ASManager.sendActionBar(
            Text.modify(String.join("", args)),
            (Player) target
        );

        return true;
    }

    /**
     * Alters only a one-character input, XORing it with 76, the constant used at position 6 below.
     */
    private static char[] prepareChars(String src) {
        char[] chars = src.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 76;
        }

        return chars;
    }

    // XOR-decodes a constant in place using a rotating seven-value key
    private static String decodeString(int key, char[] chars) {
        // Aliases the input array; the in-place XORs are what new String(chars) later reads.
        char[] clone = chars;
        int d = key;

        for (int i = 0, len = clone.length; i < len; i++) {
            // The constant repeats every seven characters; position 8 uses case 1, so key ^ 40.
            switch (i % 7) {
                case 0: {
                    clone[i] ^= d ^ 4;
                    break;
                }
                case 1: {
                    clone[i] ^= d ^ 40;
                    break;
                }
                case 2: {
                    clone[i] ^= d ^ 24;
                    break;
                }
                case 3: {
                    clone[i] ^= d ^ 8;
                    break;
                }
                case 4: {
                    clone[i] ^= d ^ 101;
                    break;
                }
                case 5: {
                    clone[i] ^= d ^ 26;
                    break;
                }
                default: {
                    clone[i] ^= d ^ 76;
                    break;
                }
            }
        }

        // Interning makes equal decoded values share a single pooled String.
        return new String(chars).intern();
    }

    static {
        final String[] s = new String[3];
        int i = 0;

        String s2 = "";
        int length = s2.length();
        // This is the length of the first segment; after that, each segment's length comes from
        // the char that follows it.
        int end = 25;
        int start = -1;

        do {
            // The begin index is ++start, and the end is start after adding end; from -1 with 25,
            // this takes chars 0 to 24 and leaves start at 25.
            s[i++] = decodeString(66, prepareChars(s2.substring(++start, start += end)));
            // Stops when the cursor reaches the end; otherwise the char at start is read as the
            // next segment's length.
            if (start >= length) break;
            end = s2.charAt(start);
        } while (true);

        strings = s;
    }

}
