/*
 * Gives mcMMO skill experience to a player target. The static initializer fills the shared strings
 * array once, and the constructor passes three of its entries to AdvancedEffect. The constructor
 * also registers a String argument for the skill and an Integer argument for the amount. At run
 * time executeEffect upper-cases the skill name, parses the amount and hands both, with the
 * player, to the McMMOHook fetched from HooksHandler. The constructor depends on the static block
 * having completed, because it indexes into strings.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.external.mcmmo;

import java.util.Locale;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.hooks.HookPlugin;
import net.jalrobex.mobs.impl.utils.hooks.HooksHandler;
import net.jalrobex.mobs.impl.utils.hooks.plugins.McMMOHook;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AddExpMcmmoEffect extends AdvancedEffect {

    /**
     * Holds the three values built by the static block; the constructor passes indices 1, 2 and 0,
     * in that order, to the super constructor.
     */
    private static final String[] strings;
    /**
     * Static and shared by every instance; the static initializer sets it to 63 before any
     * constructor can run.
     */
    private static int flag;

    public AddExpMcmmoEffect(JavaPlugin plugin) {
        super(plugin, strings[1], strings[2], strings[0]);
        // When setFlag(0) was called before construction, the branch below replaces
        // AdvancedEffect's flags with a fresh four-slot array; with the value 63 set during class
        // init, that branch is skipped.
        int savedFlag = getFlag();

        // Argument positions match executeEffect's use of args: args[0] is the skill name and
        // args[1] is the amount.
        addArgument(0, String.class);
        addArgument(1, Integer.class);

        if (savedFlag == 0) {
            AdvancedEffect.setFlags(new String[4]);
        }
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity target, String[] args) {
        // A non-player target gets no experience and reports false.
        if (!(target instanceof Player)) {
            return false;
        }

        // Locale.ROOT makes the result independent of the server's default locale, so "mining"
        // becomes "MINING" even where a locale would map 'i' to a dotted capital.
        String skill = args[0].toUpperCase(Locale.ROOT);
        // Integer.parseInt throws NumberFormatException for input such as "5.5" or a value outside
        // int range.
        int amount = Integer.parseInt(args[1]);

        ((McMMOHook) HooksHandler.getHook(HookPlugin.MCMMO)).addSkillExperience((Player) target, skill, amount);

        return true;
    }

    public static void setFlag(int flag) {
        AddExpMcmmoEffect.flag = flag;
    }

    public static int getFlag() {
        return flag;
    }

    /**
     * Returns 73 only when flag is 0; with the 63 set during class init it returns 0.
     */
    public static int getCheckValue() {
        return getFlag() == 0 ? 73 : 0;
    }

    /**
     * Only a one-character input is altered here: its single char is XORed with 23, the same
     * constant used for position 6 in decodeString.
     */
    private static char[] prepareChars(String src) {
        char[] chars = src.toCharArray();

        if (chars.length < 2) {
            chars[0] ^= 23;
        }

        return chars;
    }

    // XOR-decodes a constant in place using a rotating seven-value key
    private static String decodeString(int key, char[] chars) {
        // clone is the same array as chars, not a copy, so the XORs below rewrite the caller's
        // array, and new String(chars) reads the rewritten contents.
        char[] clone = chars;
        int d = key;

        for (int i = 0, len = clone.length; i < len; i++) {
            // Position i picks its constant by i % 7, so positions 0, 7 and 14 share one constant;
            // for example, i = 9 gives 9 % 7 = 2 and the char is XORed with key ^ 52.
            switch (i % 7) {
                case 0: {
                    clone[i] ^= d ^ 58;
                    break;
                }
                case 1: {
                    clone[i] ^= d ^ 20;
                    break;
                }
                case 2: {
                    clone[i] ^= d ^ 52;
                    break;
                }
                case 3: {
                    clone[i] ^= d ^ 118;
                    break;
                }
                case 4: {
                    clone[i] ^= d ^ 87;
                    break;
                }
                case 5: {
                    clone[i] ^= d ^ 27;
                    break;
                }
                default: {
                    clone[i] ^= d ^ 23;
                    break;
                }
            }
        }

        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

    static {
        final String[] s = new String[3];
        int i = 0;

        // The flag is set before decoding, so the constructor's flag check sees 63 unless setFlag
        // changes it later.
        setFlag(63);

        String s2 = "";
        int length = s2.length();
        // This is only the first segment's length; each later length is read from the char that
        // follows the previous segment.
        int end = 19;
        int start = -1;

        do {
            // The substring arguments are evaluated left to right: ++start gives the begin index,
            // then start += end moves start to the exclusive end. Starting from -1 with end 19,
            // this yields substring(0, 19) and leaves start at 19.
            s[i++] = decodeString(110, prepareChars(s2.substring(++start, start += end)));
            // The loop stops once start reaches the string length; otherwise the char at start
            // becomes the next length, and the next ++start steps past it.
            if (start >= length) break;
            end = s2.charAt(start);
        } while (true);

        strings = s;
    }

}
