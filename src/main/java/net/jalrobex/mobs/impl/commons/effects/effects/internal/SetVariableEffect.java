/*
 * Stores a name-value pair from the first two arguments in the map returned by
 * DynamicVariable.getCustomVariables(), which every call reads and writes. The location form of
 * executeEffect has no entity of its own, so it hands off to the entity form with the builder's
 * main entity. The entity never affects the result. The static block fills the three strings given
 * to the superclass constructor.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.variables.DynamicVariable;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class SetVariableEffect extends AdvancedEffect {
    private static final String[] setVariableStrings;

    public SetVariableEffect(JavaPlugin plugin) {
        super(plugin, setVariableStrings[1], setVariableStrings[2], setVariableStrings[0]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] arguments) {
        // an explicit "false" third argument keeps an already existing variable
        if (arguments.length > 2 && !Boolean.parseBoolean(arguments[2]) && DynamicVariable.getCustomVariables().containsKey(arguments[0])) {
            // Any third argument that is not a case-insensitive "true", such as "no", counts as
            // false and leads here when the name is already set.
            return true;
        }
        // Fewer than two arguments throws ArrayIndexOutOfBoundsException here; otherwise put
        // replaces any earlier value for the name, e.g. setting x to 5 and then to 7 leaves 7.
        String value = arguments[1];
        String name = arguments[0];
        DynamicVariable.getCustomVariables().put(name, value);
        return true;
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location location, String[] arguments) {
        // The builder's main entity is only passed along, since the entity form ignores it.
        return this.executeEffect(task, task.getBuilder().getMain(), arguments);
    }

    static {
        String[] strings = new String[3];
        int index = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\u0011';
        int offset = -1;
        // every chunk after the first is preceded by a character holding its length
        while (true) {
            offset++;
            // All three chunks use key 105; the first one is 17 chars long.
            String decoded = SetVariableEffect.decryptString(105, SetVariableEffect.stringToChars(packed.substring(offset, offset + chunkLength)));
            strings[index++] = decoded;
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        setVariableStrings = strings;
    }

    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            // Only one-character chunks get this extra XOR with 98.
            chars[0] = (char) (chars[0] ^ 98);
        }
        return chars;
    }

    private static String decryptString(int key, char[] chars) {
        int length = chars.length;
        int i = 0;
        while (length > i) {
            char c = chars[i];
            // The mask for each char is 105 XOR a value that cycles every 7 positions; e.g. at i =
            // 3, 3 % 7 = 3 selects 0x1C, and 105 ^ 28 = 117.
            chars[i] = (char) (c ^ (key ^ (switch (i % 7) {
                case 0 -> 'q';
                case 1 -> 'b';
                case 2 -> 'D';
                case 3 -> '\u001c';
                case 4 -> 'O';
                case 5 -> '[';
                default -> 'b';
            })));
            ++i;
        }
        return new String(chars).intern();
    }
}
