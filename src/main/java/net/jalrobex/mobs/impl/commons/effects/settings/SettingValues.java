/*
 * Holds plugin-wide settings in static fields: an enabled flag, a set of world names and a set of
 * materials. The static initializer fills them at class load. It decodes fourteen names from two
 * chunked strings into one array, then passes all fourteen, in a fixed order, to
 * ASManager.createMaterialSet to build the trench blacklist. The setters store the passed
 * reference as is, and the getters return that same object.
 */
package net.jalrobex.mobs.impl.commons.effects.settings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Material;

public class SettingValues {
    /**
     * Set to true in the static initializer; isDisabled is simply its negation.
     */
    private static boolean enabled;
    /**
     * Starts as an empty set in the static initializer; the setter can replace it at any time.
     */
    private static HashSet<String> holyWhitescrollWorldBlacklist;
    private static Set<Material> trenchBlacklist;

    public static void setHolyWhitescrollWorldBlacklist(HashSet<String> holyWhitescrollWorldBlacklist) {
        SettingValues.holyWhitescrollWorldBlacklist = holyWhitescrollWorldBlacklist;
    }


    public static HashSet<String> getHolyWhitescrollWorldBlacklist() {
        return holyWhitescrollWorldBlacklist;
    }

    public static void setTrenchBlacklist(Set<Material> trenchBlacklist) {
        SettingValues.trenchBlacklist = trenchBlacklist;
    }

    public static Set<Material> getTrenchBlacklist() {
        return trenchBlacklist;
    }

    public static void setEnabled(boolean enabled) {
        SettingValues.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !isEnabled();
    }



    static {
        SettingValues.setEnabled(true);
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 18;
        int position = -1;
        int key = 32;
        boolean secondPart = false;

        // Both passes write into this one array through the same running index, so together the
        // two strings must yield exactly fourteen chunks or the index runs past the end.
        String[] decoded = new String[14];
        int decodedIndex = 0;
        while (true) {
            // Pre-incrementing position steps over the length character before each chunk. Trace:
            // position -1 becomes 0 and the chunk is chars 0 to 17; position then becomes 18, the
            // char there gives the next chunk's length, and the next chunk starts at 19.
            decoded[decodedIndex++] = decodeChars(key, toCharBuffer(encoded.substring(++position, position + chunkLength)));
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
            } else if (!secondPart) {
                // the remaining entries are stored in a second string decoded with another key
                encoded = "";
                encodedLength = encoded.length();
                chunkLength = 7;
                position = -1;
                key = 10;
                secondPart = true;
            } else {
                // The world blacklist starts empty, and the material set takes all fourteen
                // decoded names, reordered as listed.
                SettingValues.setHolyWhitescrollWorldBlacklist(new HashSet<>());
                String[] blacklist = decoded;
                SettingValues.setTrenchBlacklist(ASManager.createMaterialSet(Arrays.asList(blacklist[5], blacklist[7], blacklist[6], blacklist[3], blacklist[11], blacklist[0], blacklist[4], blacklist[13], blacklist[10], blacklist[12], blacklist[8], blacklist[1], blacklist[2], blacklist[9])));
                break;
            }
        }
    }


    /**
     * XORs each char with the key combined with a value that cycles every seven positions, then
     * interns the result.
     */
    private static String decodeChars(int key, char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            chars[i] = (char) (chars[i] ^ (key ^ (i % 7 != 0 ? i % 7 != 1 ? i % 7 != 2 ? i % 7 != 3 ? i % 7 != 4 ? i % 7 != 5 ? 5 : 63 : 44 : 122 : 95 : 106 : 65)));
        }
        return new String(chars).intern();
    }

    /**
     * Chunks of a single char get an extra XOR with 5 before decoding; longer chunks pass through
     * unchanged.
     */
    private static char[] toCharBuffer(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            int mask = 5;
            chars[0] = (char) (chars[0] ^ mask);
        }
        return chars;
    }
}
