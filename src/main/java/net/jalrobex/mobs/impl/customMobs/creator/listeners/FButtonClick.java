/*
 * Turns the swap-hands key into a shortcut that reopens the mob editor for players who are editing
 * a mob, cancelling the swap so their held items stay where they are. Also owns a static pending
 * label, which ChatListener reads at the start of every chat event.
 */
package net.jalrobex.mobs.impl.customMobs.creator.listeners;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreation;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreatorHandler;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class FButtonClick implements Listener {

    @EventHandler
    public void onSwitch(PlayerSwapHandItemsEvent event) {
        String pending = FButtonClick.getPendingLabel();
        MobCreation editor = MobCreatorHandler.getHandler().getEditor(event.getPlayer().getUniqueId());
        // Without an editor the swap goes ahead as usual.
        if (editor == null)
            return;
        // Cancelled before the editor opens, so the off-hand swap never takes effect even if
        // opening fails.
        event.setCancelled(true);
        editor.openEditor(event.getPlayer());
        if (AdvancedEffect.getFlags() == null) {
            FButtonClick.setPendingLabel(defaultLabel);
        }
    }

    /**
     * Static and shared, starts as null from the static block, and is changed only through
     * setPendingLabel.
     */
    private static String pendingLabel;

    public static void setPendingLabel(String label) {
        pendingLabel = label;
    }

    public static String getPendingLabel() {
        return pendingLabel;
    }

    /**
     * Computed once when the class loads and used by onSwitch when AdvancedEffect.getFlags()
     * returns null.
     */
    private static final String defaultLabel;

    /**
     * Converts the string to a char array; for input shorter than two characters, the first
     * character is XORed with '?'.
     */
    private static char[] toXorCharArray(String string) {
        char[] c = string.toCharArray();
        if (c.length < 2) c[0] ^= '?';
        return c;
    }

    /**
     * XORs each character with k and a constant chosen by its position modulo 7, modifying the
     * passed array in place, and returns the interned result.
     */
    private static String decryptString(final int k, final char[] text) {
        for (int i = 0, l = text.length; i < l; i++) {
            char c = text[i];

            switch (i % 7) {
                case 0:
                    c ^= k ^ '8';
                    break;
                case 1:
                    c ^= k ^ '2';
                    break;
                case 2:
                    c ^= k ^ 'A';
                    break;
                case 3:
                    c ^= k ^ '\013';
                    break;
                case 4:
                    c ^= k ^ 'a';
                    break;
                case 5:
                    c ^= k ^ 'A';
                    break;
                default:
                    c ^= k ^ '?';
                    break;
            }

            text[i] = c;
        }
        return new String(text).intern();
    }

    static {
        setPendingLabel(null);
        // Runs after pendingLabel is cleared, so defaultLabel is fixed before any event handler
        // can read it.
        String string = decryptString(95, toXorCharArray(""));
        defaultLabel = string;
    }
}
