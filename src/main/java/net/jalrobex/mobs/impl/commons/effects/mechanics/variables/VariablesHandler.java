/*
 * Keeps a per-instance map from variable key to VariableType and rewrites effect lines by handing
 * them to the variables whose key they contain. The constructor registers the built-in variables,
 * and an enchant-level one when another plugin is enabled. A static cachedEffects array, replaced
 * during registration, decides whether parseEffectLine runs any variable, and the constructor
 * passes a fresh args array to AdvancedEffect based on it.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.variables;

import java.util.HashMap;
import java.util.Map;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.mechanics.variables.external.EnchantLevelVariable;
import net.jalrobex.mobs.impl.commons.effects.mechanics.variables.internal.AttackerNameVariable;
import net.jalrobex.mobs.impl.commons.effects.mechanics.variables.internal.DamageCauseVariable;
import net.jalrobex.mobs.impl.commons.effects.mechanics.variables.internal.DamageVariable;
import net.jalrobex.mobs.impl.commons.effects.mechanics.variables.internal.LastRandomVariable;
import net.jalrobex.mobs.impl.commons.effects.mechanics.variables.internal.PlayerNameVariable;
import net.jalrobex.mobs.impl.commons.effects.mechanics.variables.internal.RawDamageVariable;
import net.jalrobex.mobs.impl.commons.effects.mechanics.variables.internal.SystemTimeVariable;
import net.jalrobex.mobs.impl.commons.effects.mechanics.variables.internal.VictimNameVariable;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class VariablesHandler {

    /**
     * Keyed by getVariable(); a later registration with the same key replaces the earlier
     * variable.
     */
    private final HashMap<String, VariableType> variableMap = new HashMap<>();
    /**
     * Static, so shared by every handler; set to null during class init.
     */
    private static AdvancedEffect[] cachedEffects;
    /**
     * Index 0 is logged between plugin name and variable key; index 1 names the plugin checked
     * before the enchant variable is registered.
     */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[2];
        int index = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\u001a';
        int pos = -1;
        setCachedEffects(null);
        while (true) {
            pos++;
            // The first chunk length is fixed; each later chunk is preceded by one char holding
            // its length, which pos++ steps over.
            String value = decode(25, toChars(data.substring(pos, pos + chunkLength)));
            decoded[index++] = value;
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = data.charAt(pos);
        }
        STRINGS = decoded;
    }

    public VariablesHandler(JavaPlugin plugin) {

        register(plugin, new SystemTimeVariable());
        register(plugin, new AttackerNameVariable());
        // Read after the first two registrations, so it holds whatever those calls left in
        // cachedEffects.
        AdvancedEffect[] effects = getCachedEffects();

        register(plugin, new VictimNameVariable());
        register(plugin, new LastRandomVariable());
        register(plugin, new DamageCauseVariable());
        register(plugin, new RawDamageVariable());
        register(plugin, new DamageVariable());
        register(plugin, new PlayerNameVariable());

        // The enchant-level variable is registered only while the plugin named by STRINGS[1] is
        // enabled.
        if (Bukkit.getPluginManager().isPluginEnabled(STRINGS[1])) {
            register(plugin, new EnchantLevelVariable());
        }

        // When effects were cached by then, AdvancedEffect gets a fresh four-slot args array.
        if (effects != null)
            AdvancedEffect.setCachedArgs(new String[4]);
    }

    /**
     * Register new variable
     * @param plugin - Owning plugin
     * @param variable - Variable
     */
    public void register(JavaPlugin plugin, VariableType variable) {
        register(plugin, null, variable);
    }

    /**
     * Register new variable
     * @param plugin - Owning plugin
     * @param variable - Variable
     */
    public void register(JavaPlugin plugin, String v, VariableType variable) {
        getCachedEffects();

        // Registrations by the EffectsHandler plugin itself are not logged; others log plugin
        // name, STRINGS[0] and the key.
        if (!plugin.equals(EffectsHandler.getInstance())) {
            EffectsHandler.getInstance().getLogger().info(plugin.getName() + STRINGS[0] + variable.getVariable());
        }
        variableMap.put(variable.getVariable(), variable);

        // Whenever AdvancedEffect has no cached args, a fresh five-slot array replaces
        // cachedEffects, so each registration can set it again.
        if (AdvancedEffect.getCachedArgs() == null)
            setCachedEffects(new AdvancedEffect[5]);
    }

    /**
     * Parse strings
     * @param line - String being parsed
     * @param victim - who is involved?
     * @return - Changed string
     */
    public String parseEffectLine(String line, LivingEntity victim, ExecutionTask task) {
        // Read once; if non-null, the loop stops at its first entry and the line comes back
        // unchanged.
        AdvancedEffect[] effects = getCachedEffects();
        for (Map.Entry<String, VariableType> entry : variableMap.entrySet()) {
            if (effects != null) break;
            // Otherwise only variables whose key occurs in the current line run, each parsing the
            // previous output, in HashMap order, which is unspecified.
            if (!line.contains(entry.getKey()) && effects == null) continue;
            line = entry.getValue().parse(line, victim, task);
            if (effects != null)
                break;
        }

        return line;
    }

    public static void setCachedEffects(AdvancedEffect[] cachedEffects) {
        VariablesHandler.cachedEffects = cachedEffects;
    }

    public static AdvancedEffect[] getCachedEffects() {
        return cachedEffects;
    }

    /**
     * One-char chunks get an extra XOR with 0x50 before decode.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x50;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        // Each char is XORed with key XOR a mask chosen by its position modulo 7, and the result
        // is interned.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 36;
                    break;
                case 2:
                    mask = 107;
                    break;
                case 3:
                    mask = 114;
                    break;
                case 4:
                    mask = 35;
                    break;
                case 5:
                    mask = 110;
                    break;
                default:
                    mask = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
