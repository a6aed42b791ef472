/*
 * Allows a block break only when the Slimefun hook is disabled or its canBuild permits the player
 * at that location, and never objects to attacks. The name is derived once at class load through
 * decodeChars and decodeString with key 88.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.protection.external;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.mechanics.protection.ProtectionType;
import net.jalrobex.mobs.impl.utils.hooks.HookPlugin;
import net.jalrobex.mobs.impl.utils.hooks.HooksHandler;
import net.jalrobex.mobs.impl.utils.hooks.PluginHookInstance;
import net.jalrobex.mobs.impl.utils.hooks.plugins.SlimeFunHook;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class SlimeFunCheck implements ProtectionType {
    private static final String name = decodeString(88, decodeChars(""));

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean canBreak(Player player, Location location, ExecutionTask task) {
        PluginHookInstance hook = HooksHandler.getHook(HookPlugin.SLIMEFUN);
        // A disabled hook is treated as no restriction, and the cast to SlimeFunHook is reached
        // only after the enabled check passes.
        if (!hook.isEnabled())
            return true; 
        return ((SlimeFunHook)hook).canBuild(player, location);
    }

    @Override
    public boolean canAttack(Player attacker, Player attacked, ExecutionTask task) {
        // Always true, so in ProtectionHandler.canAttack this type never blocks and the outcome
        // rests on the other registered types.
        return true;
    }

    /**
     * A one-character input gets one extra XOR with 0x6D; longer inputs are returned as copied by
     * toCharArray.
     */
    private static char[] decodeChars(String s) {
        char[] crypted = s.toCharArray();
        if (crypted.length < 2)
            crypted[0] = (char)(crypted[0] ^ 0x6D); 
        return crypted;
    }

    /**
     * Same positional XOR scheme with this class's own mask table; for key 88 at index 3 the mask
     * is 86, so that char is XORed with 88 ^ 86 = 14.
     */
    private static String decodeString(int key, char[] data) {
        int length = data.length;
        char[] chars = data;
        int index = 0;
        while (index < length) {
            char current = chars[index];
            int mask;
            switch (index % 7) {
                default:
                    mask = 109;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 86;
                    break;
                case 4:
                    mask = 79;
                    break;
                case 5:
                    mask = 115;
                    break;
                case 0:
                    mask = 70;
                    break;
            } 
            chars[index] = (char)(current ^ key ^ mask);
            index++;
        } 
        return (new String(chars)).intern();
    }
}
