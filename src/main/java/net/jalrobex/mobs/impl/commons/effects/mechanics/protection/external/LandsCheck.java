/*
 * Defers both block breaking and player attacks to the Lands hook, and grants both when
 * HooksHandler returns no hook for it. Its name is computed once at class load by passing a char
 * table through decodeChars and then decodeString with key 93.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.protection.external;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.mechanics.protection.ProtectionType;
import net.jalrobex.mobs.impl.utils.hooks.HookPlugin;
import net.jalrobex.mobs.impl.utils.hooks.HooksHandler;
import net.jalrobex.mobs.impl.utils.hooks.plugins.LandsHook;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class LandsCheck implements ProtectionType {
    /**
     * ProtectionHandler stores types under this value as the map key, so another ProtectionType
     * returning the same name would replace this one.
     */
    private static final String name = decodeString(93, decodeChars(""));

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean canBreak(Player player, Location location, ExecutionTask task) {
        LandsHook hook = (LandsHook) HooksHandler.getHook(HookPlugin.LANDS);
        // A null hook counts as no objection, so the result of ProtectionHandler's all-must-agree
        // check rests on the other registered types.
        if (hook == null)
            return true;
        return hook.canBuild(player, location);
    }

    @Override
    public boolean canAttack(Player attacker, Player attacked, ExecutionTask task) {
        LandsHook hook = (LandsHook) HooksHandler.getHook(HookPlugin.LANDS);
        if (hook == null)
            return true;
        return hook.canAttack(attacker, attacked);
    }

    /**
     * A one-character input gets one extra XOR with 0x14 before decodeString runs; longer inputs
     * pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] crypted = s.toCharArray();
        if (crypted.length < 2)
            crypted[0] = (char)(crypted[0] ^ 0x14); 
        return crypted;
    }

    /**
     * XORs every char in place with the key and a mask chosen by index % 7, then interns the
     * result; for key 93 at index 9, 9 % 7 = 2 picks 40, so that char is XORed with 93 ^ 40 = 117.
     */
    private static String decodeString(int key, char[] data) {
        int length = data.length;
        char[] chars = data;
        int index = 0;
        while (index < length) {
            char current = chars[index];
            int mask;
            // The default branch only catches index % 7 == 6, because cases 0 through 5 are
            // listed.
            switch (index % 7) {
                default:
                    mask = 20;
                    break;
                case 1:
                    mask = 106;
                    break;
                case 2:
                    mask = 40;
                    break;
                case 3:
                    mask = 19;
                    break;
                case 4:
                    mask = 51;
                    break;
                case 5:
                    mask = 117;
                    break;
                case 0:
                    mask = 80;
                    break;
            } 
            chars[index] = (char)(current ^ key ^ mask);
            index++;
        } 
        return (new String(chars)).intern();
    }
}
