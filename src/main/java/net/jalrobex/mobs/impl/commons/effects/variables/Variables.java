/*
 * Expands variable names in a string for a damager and receiver pair. replaceVariables collects
 * name-to-value pairs from StaticVariable, then from DynamicVariable. When exactly one entity is a
 * player, it also adds the other entity's type and monster flag. It substitutes every pair and
 * runs custom-variable parsing. If the PlaceholderAPI hook is enabled, it resolves placeholders
 * for one of the players. Last come two fixed replacements. Tokens used by these steps are decoded
 * once at class load, and the method returns early at several stages when the effects table is
 * null.
 */
package net.jalrobex.mobs.impl.commons.effects.variables;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import net.jalrobex.mobs.impl.commons.effects.actions.ActionExecution;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.hooks.HookPlugin;
import net.jalrobex.mobs.impl.utils.hooks.HooksHandler;
import net.jalrobex.mobs.impl.utils.hooks.plugins.PlaceholderAPIHook;

import org.apache.commons.lang.StringUtils;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;

public class Variables {
    /**
     * Set to a one-slot array at class load; replaceVariables checks only whether it is null, not
     * its contents.
     */
    private static AdvancedEffect[] effects;
    /**
     * Ten tokens decoded at class load with the same chunk scheme: each chunk after the first is
     * preceded by a char giving its length.
     */
    private static final String[] templateTokens;

    static {
        Variables.setEffects(new AdvancedEffect[1]);
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 7;
        int position = -1;
        int key = 92;
        boolean secondPart = false;

        String[] decoded = new String[10];
        int decodedIndex = 0;
        while (true) {
            decoded[decodedIndex++] = decodeChars(key, toCharBuffer(encoded.substring(++position, position + chunkLength)));
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
            } else if (!secondPart) {
                // the remaining tokens are stored in a second string decoded with another key
                encoded = "";
                encodedLength = encoded.length();
                chunkLength = 4;
                position = -1;
                key = 64;
                secondPart = true;
            } else {
                templateTokens = decoded;
                break;
            }
        }
    }
    public static String replaceVariables(String s, LivingEntity damager, LivingEntity receiver, ActionExecution originalExecution) {
        AdvancedEffect[] effects = Variables.getEffects();
        // A null result means nothing to expand, and s is returned unchanged.
        String enclosed = StringUtils.substringBetween(s, "", "");
        if (enclosed == null)
            return s;
        VariableData variableData = new VariableData(s, damager, receiver);
        // Insertion order is kept, so static values are substituted before dynamic ones and each
        // group follows its enum order.
        Map<String, String> values = new LinkedHashMap<>();
        StaticVariable[] staticVariables = StaticVariable.values();
        int variableCount = staticVariables.length;
        int index = 0;
        while (index < variableCount) {
            StaticVariable value = staticVariables[index];
            // without an effects table the replacement is cut short at every stage
            if (effects == null)
                return s.replace(value.getName(), templateTokens[8]);
            if (s.contains(value.getName()) || effects == null) {
                // Only variables named in s are evaluated; Locale.ROOT keeps the lowercasing
                // independent of the server's default locale.
                String staticValue = StaticVariable.getValue(variableData, value, s, originalExecution).toLowerCase(Locale.ROOT);
                values.put(value.getName(), staticValue);
            }
            ++index;
        }
        DynamicVariable[] dynamicVariables = DynamicVariable.values();
        variableCount = dynamicVariables.length;
        index = 0;
        boolean skipEntityValues = false;
        while (index < variableCount) {
            // Each dynamic variable receives the map built so far and returns the map used from
            // then on.
            values = DynamicVariable.getValue(variableData, dynamicVariables[index], s, values, originalExecution);
            ++index;
            if (effects == null) {
                skipEntityValues = true;
                break;
            }
        }
        if (!skipEntityValues && receiver != null && damager != null && (!(damager instanceof Player) || !(receiver instanceof Player))) {
            // The target is the non-player entity. For a player hitting a zombie, it is the
            // receiver, giving the type name ZOMBIE and the flag true. When neither is a player,
            // the damager is used.
            LivingEntity target = damager instanceof Player ? receiver : damager;
            values.put(templateTokens[3], target.getType().name() + "");
            values.put(templateTokens[9], (target instanceof Monster) + "");
        }
        boolean parseCustomVariables = true;
        Iterator<Map.Entry<String, String>> entries = values.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            // replaceAll reads the key as a regex pattern; quoteReplacement makes any $ or \ in
            // the value literal.
            s = s.replaceAll(templateTokens[5] + entry.getKey() + "", Matcher.quoteReplacement(entry.getValue()));
            if (effects == null) {
                parseCustomVariables = false;
                break;
            }
        }
        if (parseCustomVariables)
            s = DynamicVariable.parseThroughCustomVariables(s);
        if (HooksHandler.isEnabled(HookPlugin.PLACEHOLDERAPI)) {
            String playerToParseThrough;
            String[] papiStrings = StringUtils.substringsBetween(s, "", "");
            if (papiStrings != null) {
                Player player;
                for (String papiString : papiStrings) {
                    player = null;
                    if (effects == null)
                        return papiString.replace(templateTokens[0], templateTokens[8]);
                    // A placeholder starting with templateTokens[0] resolves against the receiver
                    // if that is a player. Otherwise it falls back to a player damager, and with
                    // neither it is left in place.
                    if (papiString.startsWith(templateTokens[0]) && receiver instanceof Player) {
                        player = (Player) receiver;
                    } else if (damager instanceof Player) {
                        player = (Player) damager;
                    }

                    if (player != null) {
                        // Tokens 0, 2 and 1 are stripped before the text reaches the hook.
                        playerToParseThrough = papiString.replace(templateTokens[0], "").replace(templateTokens[2], "").replace(templateTokens[1], "");
                        s = s.replace("" + papiString + "",
                                ((PlaceholderAPIHook) HooksHandler.getHook(HookPlugin.PLACEHOLDERAPI)).parsePlaceholder(player,
                                        "" + playerToParseThrough + ""));
                    }
                }
            }
        }

        // Applied to the whole result after every other step, in this order.
        s = s.replace(templateTokens[4], templateTokens[7]);
        s = s.replace(templateTokens[6], templateTokens[8]);
        return s;
    }

    public static void setEffects(AdvancedEffect[] effects) {
        Variables.effects = effects;
    }

    public static AdvancedEffect[] getEffects() {
        return effects;
    }



    /**
     * Stores objects keyed by their exact runtime class, so a later add of the same class replaces
     * the earlier one. A lookup by a supertype finds nothing, and get then returns null.
     */
    public static class VariableArgs {
        private final Map<Class<?>, Object> map;

        public VariableArgs() {
            this.map = new HashMap<>();
        }

        public void add(Object object) {
            if (object == null) {
                return;
            }
            this.map.put(object.getClass(), object);
        }

        public <T> T get(Class<T> object) {
            return object.cast(this.map.get(object));
        }
    }

    /**
     * replaceVariables fills it with the full input string, the damager as primary and the
     * receiver as secondary.
     */
    public static class VariableData {
        public final String condition;
        public final LivingEntity primary;
        public final LivingEntity secondary;

        public VariableData(String condition, LivingEntity primary, LivingEntity secondary) {
            this.condition = condition;
            this.primary = primary;
            this.secondary = secondary;
        }
    }
    /**
     * Single-char chunks get an extra XOR with 50; longer chunks pass through unchanged.
     */
    private static char[] toCharBuffer(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            int mask = 50;
            chars[0] = (char) (chars[0] ^ mask);
        }
        return chars;
    }

    /**
     * XORs each char with the key combined with a value cycling every seven positions, then
     * interns the result.
     */
    private static String decodeChars(int key, char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            chars[i] = (char) (chars[i] ^ (key ^ (i % 7 != 0 ? i % 7 != 1 ? i % 7 != 2 ? i % 7 != 3 ? i % 7 != 4 ? i % 7 != 5 ? 50 : 29 : 10 : 16 : 47 : 15 : 23)));
        }
        return new String(chars).intern();
    }




}
