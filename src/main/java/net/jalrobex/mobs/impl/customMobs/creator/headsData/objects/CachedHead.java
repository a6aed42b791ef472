/*
 * Holds one head's name, its base64 value and a category label stored as the capitalized
 * lower-case enum name. HeadsHandler builds these with Gson from JSON arrays and then calls
 * setCategory, because Gson fills fields directly rather than through this constructor. Static
 * label state is shared by every instance and set up once when the class loads.
 */
package net.jalrobex.mobs.impl.customMobs.creator.headsData.objects;

import java.util.Locale;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.creator.headsData.HeadCategory;

import org.apache.commons.lang.StringUtils;

public class CachedHead {
    /**
     * Public so Gson can fill them from JSON keys of the same name; name is what
     * HeadsHandler.querySearch matches against.
     */
    public String name;
    public String value;
    private String category;

    public CachedHead(String name, String value,HeadCategory category) {
        String activeLabel = CachedHead.getActiveLabel();
        this.name = name;
        this.value = value;
        // Lower-casing and then capitalizing turns a constant named ABC into "Abc"; only the first
        // character is upper-cased, so underscores and later words stay lower case.
        this.category = StringUtils.capitalize(category.name().toLowerCase(Locale.ROOT));
        if (activeLabel == null) {
            AdvancedEffect.setFlags(new String[4]);
        }
    }

    public String getCategory() {
        return this.category;
    }

    public String getHeadName() {
        return this.name;
    }

    /**
     * The stored value field, returned under a base64-oriented accessor name.
     */
    public String getBase64() {
        return this.value;
    }

    /**
     * Overwrites any category read from JSON with the enum-based label, so every loaded head
     * carries its file's category.
     */
    public void setCategory(HeadCategory category) {
        String activeLabel = CachedHead.getActiveLabel();
        this.category = StringUtils.capitalize(category.name().toLowerCase(Locale.ROOT));
        if (AdvancedEffect.getFlags() == null) {
            CachedHead.setActiveLabel(defaultLabel);
        }
    }

    /**
     * One static value shared by all instances, read by both the constructor and setCategory.
     */
    private static String activeLabel;

    public static void setActiveLabel(String label) {
        activeLabel = label;
    }

    public static String getActiveLabel() {
        return activeLabel;
    }

    static {
        setActiveLabel("");
        String string = decryptString(49, toXorCharArray(""));
        defaultLabel = string;
    }

    private static final String defaultLabel;
    private static char[] toXorCharArray(String string) {
        char[] c = string.toCharArray();
        if (c.length < 2) c[0] ^= '\024';
        return c;
    }

    /**
     * XORs each character with k and a constant picked by its position modulo 7, writing the
     * results back into the given array, then returns the interned string.
     */
    private static String decryptString(final int k, final char[] text) {
        for (int i = 0, l = text.length; i < l; i++) {
            char c = text[i];

            switch (i % 7) {
                case 0:
                    c ^= k ^ 122;
                    break;
                case 1:
                    c ^= k ^ 'U';
                    break;
                case 2:
                    c ^= k ^ 19;
                    break;
                case 3:
                    c ^= k ^ 111;
                    break;
                case 4:
                    c ^= k ^ ';';
                    break;
                case 5:
                    c ^= k ^ ';';
                    break;
                default:
                    c ^= k ^ '\024';
                    break;
            }

            text[i] = c;
        }
        return new String(text).intern();
    }
}
