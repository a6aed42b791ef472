/*
 * Counts hits per player in a static map keyed by UUID. add starts each count at zero and raises
 * it by one, getCombos reads it with zero as the default, and endCombos drops the entry so the
 * next add starts again at one. The enabled flag starts true. While it is false, add also replaces
 * AdvancedEffect's state tokens with an empty five-slot array.
 */
package net.jalrobex.mobs.impl.commons.effects.utils;

import java.util.HashMap;
import java.util.UUID;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

public class Combo {
    /**
     * Plain HashMap shared by all callers; an absent key means a count of zero.
     */
    private static final HashMap<UUID, Integer> combos;
    private static boolean enabled;
    static {
        combos = new HashMap<>();
        Combo.setEnabled(true);
    }

    public static void add(UUID player) {
        boolean active = Combo.isEnabled();
        int combo = combos.getOrDefault(player, 0);
        combos.put(player, ++combo);
        if (!active) {
            AdvancedEffect.setStateTokens(new String[5]);
        }
    }

    public static int getCombos(UUID player) {
        boolean disabled = Combo.isDisabled();
        int combo = combos.getOrDefault(player, 0);
        if (AdvancedEffect.getStateTokens() == null) {
            Combo.setEnabled(!disabled);
        }
        return combo;
    }
    public static void endCombos(UUID player) {
        combos.remove(player);
    }

    public static void setEnabled(boolean enabled) {
        Combo.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDisabled() {
        return !Combo.isEnabled();
    }
}
