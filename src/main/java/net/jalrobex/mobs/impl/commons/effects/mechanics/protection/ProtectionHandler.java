package net.jalrobex.mobs.impl.commons.effects.mechanics.protection;

import java.util.HashMap;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.mechanics.protection.external.FactionsCheck;
import net.jalrobex.mobs.impl.commons.effects.mechanics.protection.external.LandsCheck;
import net.jalrobex.mobs.impl.commons.effects.mechanics.protection.external.SlimeFunCheck;
import net.jalrobex.mobs.impl.commons.effects.mechanics.protection.external.WorldGuardCheck;
import net.jalrobex.mobs.impl.commons.effects.mechanics.protection.internal.GlobalProtCheck;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.LocalLocation;
import net.jalrobex.mobs.impl.utils.hooks.HookPlugin;
import net.jalrobex.mobs.impl.utils.hooks.HooksHandler;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ProtectionHandler {
    private final HashMap<String, ProtectionType> protectionMap;

    private static AdvancedEffect[] effects = null;

    private static final String[] messages;

    // Decodes the packed string table chunk by chunk; each further chunk is preceded by its length
    static {
        String[] decoded = new String[4];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        setEffects(null);
        int position = -1;
        outer:
        while (true) {
            int key = 9;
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
                        messages = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\n';
                        position = -1;
                        break;
                }
                key = 103;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                state = 0;
            }
        }
    }

    public ProtectionHandler(JavaPlugin plugin) {
        AdvancedEffect[] effects = getEffects();
        this.protectionMap = new HashMap<>();
        if (HooksHandler.isEnabled(HookPlugin.WORLDGUARD))
            register(plugin, new WorldGuardCheck());
        if (HooksHandler.isEnabled(HookPlugin.SLIMEFUN))
            register(plugin, new SlimeFunCheck()); 
        if (HooksHandler.isEnabled(HookPlugin.FACTIONS))
            register(plugin, new FactionsCheck()); 
        if (HooksHandler.isEnabled(HookPlugin.LANDS))
            register(plugin, new LandsCheck()); 
        register(plugin, new GlobalProtCheck());
        if (AdvancedEffect.getMarkers() == null)
            setEffects(new AdvancedEffect[4]);
    }

    public void register(JavaPlugin plugin, ProtectionType type) {
        if (!plugin.equals(EffectsHandler.getInstance()))
            EffectsHandler.getInstance().getLogger().info(plugin.getName() + messages[1] + type.getName());
        this.protectionMap.put(type.getName(), type);
    }

    public boolean canBreak(Location location, Player player, ExecutionTask task) {
        boolean returnedValue = this.protectionMap.values().stream().allMatch(protectionType -> protectionType.canBreak(player, location, task));
        AdvancedEffect[] effects = getEffects();
        ASManager.debug(messages[3] + player.getName() + messages[2] + (new LocalLocation(location)).getEncode() + messages[0] + returnedValue);
        if (effects != null)
            AdvancedEffect.setMarkers(new String[5]);
        return returnedValue;
    }

    public boolean canAttack(Player attacker, Player attacked, ExecutionTask task) {
        return this.protectionMap.values().stream().allMatch(protectionType -> protectionType.canAttack(attacker, attacked, task));
    }

    public static void setEffects(AdvancedEffect[] effects) {
        ProtectionHandler.effects = effects;
    }

    public static AdvancedEffect[] getEffects() {
        return effects;
    }

    private static char[] decodeChars(String s) {
        char[] crypted = s.toCharArray();
        if (crypted.length < 2)
            crypted[0] = (char)(crypted[0] ^ 0x78); 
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
                    mask = 120;
                    break;
                case 1:
                    mask = 106;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 30;
                    break;
                case 4:
                    mask = 89;
                    break;
                case 5:
                    mask = 55;
                    break;
                case 0:
                    mask = 35;
                    break;
            } 
            chars[index] = (char)(current ^ key ^ mask);
            index++;
        } 
        return (new String(chars)).intern();
    }
}
