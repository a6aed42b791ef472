package net.jalrobex.mobs.impl.commons.effects.mechanics.protection.external;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.mechanics.protection.ProtectionType;
import net.jalrobex.mobs.impl.utils.hooks.HookPlugin;
import net.jalrobex.mobs.impl.utils.hooks.HooksHandler;
import net.jalrobex.mobs.impl.utils.hooks.factions.FactionsPluginHook;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class FactionsCheck implements ProtectionType {
    private static final String[] strings;

    // Decodes the packed string table chunk by chunk; each further chunk is preceded by its length
    static {
        String[] decoded = new String[5];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        outer:
        while (true) {
            int key = 29;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int state = -1;
            while (true) {
                String value = decodeString(key, decodeChars(chunk));
                switch (state) {
                    case 0:
                        decoded[index++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\b';
                        position = -1;
                        break;
                }
                key = 94;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                state = 0;
            }
        }
    }

    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public boolean canBreak(Player player, Location location, ExecutionTask task) {
        FactionsPluginHook hook = (FactionsPluginHook)HooksHandler.getHook(HookPlugin.FACTIONS);
        AdvancedEffect[] effects = WorldGuardCheck.getEffects();
        if (!hook.isEnabled())
            return true; 
        String relation = hook.getRelationOfLand(player);
        boolean allowed = (relation.equalsIgnoreCase(strings[4]) || relation.equalsIgnoreCase(strings[1]) || relation.equalsIgnoreCase(strings[2]) || relation.equalsIgnoreCase(strings[0]));
        if (effects == null)
            AdvancedEffect.setMarkers(new String[1]);
        return allowed;
    }

    @Override
    public boolean canAttack(Player attacker, Player attacked, ExecutionTask task) {
        return true;
    }

    private static char[] decodeChars(String s) {
        char[] crypted = s.toCharArray();
        if (crypted.length < 2)
            crypted[0] = (char)(crypted[0] ^ 0x25); 
        return crypted;
    }

    private static String decodeString(int key, char[] data) {
        int length = data.length;
        char[] chars = data;
        int index = 0;
        while (index < length) {
            char current = chars[index];
            int mask;
            switch (index % 7) {
                default:
                    mask = 37;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 38;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 6;
                    break;
                case 5:
                    mask = 112;
                    break;
                case 0:
                    mask = 87;
                    break;
            }
            chars[index] = (char)(current ^ key ^ mask);
            index++;
        }
        return (new String(chars)).intern();
    }
}
