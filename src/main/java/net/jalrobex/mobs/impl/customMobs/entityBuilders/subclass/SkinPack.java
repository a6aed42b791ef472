package net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class SkinPack {
    public static final String DEFAULT = decodeXorString(21, toXorChars(""));
    private final String name;
    private ImmutableMap<String, String> skinMap;

    public SkinPack(String name) {
        this.name = name;
        this.skinMap = ImmutableMap.<String, String>builder().build();
    }

    public void addSkin(String s1, String s2) {
        skinMap = ImmutableMap.<String, String>builder().putAll(skinMap).put(s1, s2).build();
    }
    public void addAllSkins(Map<String, String> map) {
        skinMap = ImmutableMap.<String, String>builder().putAll(skinMap).putAll(map).build();
    }

    public String getSkin(String skin) {
        return skinMap.getOrDefault(skin, null);
    }

    public ImmutableMap<String, String> getSkinMap() {
        return this.skinMap;
    }

    public String getFirstSkin() {
        return skinMap.values().stream().iterator().next();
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
