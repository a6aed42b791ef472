/*
 * Checks block breaking through the WorldGuard hook, treating a disabled hook as permission, and
 * allows every attack. It also holds a static AdvancedEffect array: the static initializer sets it
 * to length 3, canBreak may swap in a length-1 array when AdvancedEffect.getMarkers() returns
 * null, and FactionsCheck.canBreak reads it through getEffects. The name is derived once with key
 * 87.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.protection.external;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.mechanics.protection.ProtectionType;
import net.jalrobex.mobs.impl.utils.hooks.HookPlugin;
import net.jalrobex.mobs.impl.utils.hooks.HooksHandler;
import net.jalrobex.mobs.impl.utils.hooks.PluginHookInstance;
import net.jalrobex.mobs.impl.utils.hooks.plugins.WorldGuardHook;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class WorldGuardCheck implements ProtectionType {
    /**
     * Static, so every WorldGuardCheck instance and FactionsCheck share this single array.
     */
    private static AdvancedEffect[] effects = null;

    private static final String name;
    static {
        // Runs before name is assigned, so effects is non-null from class load until setEffects is
        // called with null.
        setEffects(new AdvancedEffect[3]);
        name = decodeString(87, decodeChars(""));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean canBreak(Player player, Location location, ExecutionTask task) {
        AdvancedEffect[] effects = getEffects();
        PluginHookInstance hook = HooksHandler.getHook(HookPlugin.WORLDGUARD);
        if (!hook.isEnabled())
            return true; 
        boolean canBuild = ((WorldGuardHook)hook).canBuild(player, location);
        // This replacement happens after the hook query and does not change the returned value.
        if (AdvancedEffect.getMarkers() == null)
            setEffects(new AdvancedEffect[1]);
        return canBuild;
    }

    @Override
    public boolean canAttack(Player attacker, Player attacked, ExecutionTask task) {
        // Always true; attack decisions come from the other registered types.
        return true;
    }

    /**
     * Replaces the array seen through getEffects by all callers, including FactionsCheck.canBreak.
     */
    public static void setEffects(AdvancedEffect[] effects) {
        WorldGuardCheck.effects = effects;
    }

    public static AdvancedEffect[] getEffects() {
        return effects;
    }

    /**
     * A one-character input gets one extra XOR with 0x29; longer inputs pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] crypted = s.toCharArray();
        if (crypted.length < 2)
            crypted[0] = (char)(crypted[0] ^ 0x29); 
        return crypted;
    }

    /**
     * XORs each char with the key and an index % 7 mask, then interns; for key 87 at index 1 the
     * mask is 120, so that char is XORed with 87 ^ 120 = 47.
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
                    mask = 41;
                    break;
                case 1:
                    mask = 120;
                    break;
                case 2:
                    mask = 35;
                    break;
                case 3:
                    mask = 16;
                    break;
                case 4:
                    mask = 38;
                    break;
                case 5:
                    mask = 64;
                    break;
                case 0:
                    mask = 99;
                    break;
            } 
            chars[index] = (char)(current ^ key ^ mask);
            index++;
        } 
        return (new String(chars)).intern();
    }
}
