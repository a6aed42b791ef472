/*
 * Describes one configured drop: its roll chance, the levels it applies to, an optional command
 * and its configuration path, set through builder() and chained setters that each return the same
 * instance. The item is not stored up front. getItem reads it from the owning DropsMap's
 * configuration at the stored path, so setMap must be called before getItem, or map.getFile()
 * throws a NullPointerException. The helpers at the end build the path suffix constant once, when
 * the class initialises.
 */
package net.jalrobex.mobs.handlers.drops;

import java.util.List;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.items.ConfigItemCreator;

import org.bukkit.inventory.ItemStack;

public class Drops {

    private int chance;
    private List<Integer> levels;
    private String command;
    private ItemStack item = null;
    private DropsMap map;
    private String path;
    /**
     * getItem appends this to path, and whether the configuration contains that key decides if an
     * item is built.
     */
    private static final String PATH_SUFFIX = decode(127, toChars(""));

    public int getChance() {
        return chance;
    }

    public Drops setChance(int chance) {
        this.chance = chance;
        return this;
    }

    public Drops setPath(String path) {
        this.path = path;
        return this;
    }

    public Drops setMap(DropsMap map) {
        this.map = map;
        return this;
    }

    public List<Integer> getLevels() {
        return levels;
    }

    public Drops setLevels(List<Integer> levels) {
        this.levels = levels;
        return this;
    }

    public String getCommand() {
        return command;
    }

    public Drops setCommand(String command) {
        this.command = command;
        return this;
    }

    public ItemStack getItem() {
        // This is 49 while the shared DropsMap state is 0, and 0 otherwise.
        int flag = DropsMap.computeMarker();

        if(map.getFile().contains(path + PATH_SUFFIX)) {
            // A new ItemStack is built on every call where the key exists; the field only keeps
            // the latest one.
            item = ConfigItemCreator.fromConfigSection(map.getFile(), path, null, null);
            return item;
        }
        if(AdvancedEffect.b() == null) {
            // This sets the shared state to 50 or 1, both non-zero, so later computeMarker calls
            // return 0.
            DropsMap.setState(flag + 1);
        }
        return null;
    }
    public static Drops builder() {
        return new Drops();
    }

    // Single-character inputs get an extra XOR before decoding
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x62;
        }
        return chars;
    }

    // XORs each character with the key combined with a 7-entry rotating table
    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch(index % 7) {
                case 0:
                    mask = 113;
                    break;
                case 1:
                    mask = 63;
                    break;
                case 2:
                    mask = 19;
                    break;
                case 3:
                    mask = 42;
                    break;
                case 4:
                    mask = 119;
                    break;
                case 5:
                    mask = 60;
                    break;
                default:
                    mask = 98;
            }
            // For key 127 at index 0, the character is XORed with 127 ^ 113 = 14.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
