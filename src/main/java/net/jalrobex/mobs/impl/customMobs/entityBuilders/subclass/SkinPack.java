/*
 * Holds a named set of skins keyed by skin name, kept as an immutable map that each add replaces
 * with a fresh copy. Entries keep insertion order because every update goes through a
 * LinkedHashMap, so getFirstSkin returns the earliest added skin. Re-adding an existing name
 * changes its value but keeps its original position. ImmutableMap.copyOf throws
 * NullPointerException for null keys or values.
 */
package net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass;

import com.google.common.collect.ImmutableMap;

import java.util.LinkedHashMap;
import java.util.Map;

public class SkinPack {
    /**
     * Computed once at class load by the two helpers at the bottom of this class.
     */
    public static final String DEFAULT = decodeXorString(21, toXorChars(""));
    private final String name;
    /**
     * Never mutated in place, so a map returned by getSkinMap stays the same after later adds.
     */
    private ImmutableMap<String, String> skinMap;

    public SkinPack(String name) {
        this.name = name;
        this.skinMap = ImmutableMap.<String, String>builder().build();
    }

    public void addSkin(String name, String skin) {
        Map<String, String> skins = new LinkedHashMap<>(skinMap);
        skins.put(name, skin);
        skinMap = ImmutableMap.copyOf(skins);
    }
    public void addAllSkins(Map<String, String> map) {
        Map<String, String> skins = new LinkedHashMap<>(skinMap);
        skins.putAll(map);
        skinMap = ImmutableMap.copyOf(skins);
    }

    public String getSkin(String skin) {
        // A missing name gives null, the same as getSkinMap().get(skin).
        return skinMap.getOrDefault(skin, null);
    }

    public ImmutableMap<String, String> getSkinMap() {
        return this.skinMap;
    }

    public String getFirstSkin() {
        // Returns null when the pack is empty.
        return skinMap.values().stream().findFirst().orElse(null);
    }

    private static char[] toXorChars(String str) {
        char[] c = str.toCharArray();
        if (c.length < 2) {
            c[0] = (char) (c[0] ^ 24);
        }
        return c;
    }

    private static String decodeXorString(int key, char[] x) {
        char[] y = x;
        // Each char is XORed with key XOR a position value that repeats every seven chars, so
        // index 7 reuses the value of index 0.
        for (int i = 0; i < y.length; i++) {
            int keyPart = switch (i % 7) {
                case 0 -> 15;
                case 1 -> 19;
                case 2 -> 79;
                case 3 -> 21;
                case 4 -> 119;
                case 5 -> 73;
                default -> 24;
            };
            y[i] = (char) (y[i] ^ (key ^ keyPart));
        }
        return new String(x).intern();
    }

}
