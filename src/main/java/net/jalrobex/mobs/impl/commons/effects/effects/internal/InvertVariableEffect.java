/*
 * Flips a named entry in the shared custom-variable map from DynamicVariable between two accepted
 * values. A static initializer builds a seven-entry string table from two packed strings, each cut
 * into length-prefixed chunks and decoded with its own key and initial chunk length. The
 * constructor passes entries 1, 0 and 6 to AdvancedEffect, and the execute method uses other
 * entries as its default value, its accepted values and its warning text. The Location overload
 * reuses the entity overload.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.HashMap;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.variables.DynamicVariable;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class InvertVariableEffect extends AdvancedEffect {

    private static final String[] invertVariableStrings;

    static {
        // Two packed blocks of length-prefixed chunks, decoded with different keys
        String[] decoded = new String[7];
        int index = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '*';
        int position = -1;
        int key = 97;
        // False while the first block is read; when it ends, the loop resets packed, length,
        // chunkLength, position and key for the second block, and it stops after the second block.
        boolean secondBlock = false;
        while (true) {
            position++;
            decoded[index++] = InvertVariableEffect.decode(key,
                    InvertVariableEffect.toChars(packed.substring(position, position + chunkLength)));
            // position now points at the next chunk's length character if any text remains in the
            // current block.
            if ((position += chunkLength) < length) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            packed = "";
            length = "".length();
            chunkLength = '\u001c';
            position = -1;
            key = 71;
        }
        invertVariableStrings = decoded;
    }

    public InvertVariableEffect(final JavaPlugin javaPlugin) {
        super(javaPlugin, invertVariableStrings[1], invertVariableStrings[0], invertVariableStrings[6]);
    }

    @Override
    public boolean executeEffect(final ExecutionTask executionTask, final LivingEntity livingEntity, final String[] args) {
        final String variable = args[0];
        final HashMap<String, String> customVariables = DynamicVariable.getCustomVariables();
        // A missing variable reads as entry 4, which always passes the check below, so an unset
        // variable is inverted rather than warned about.
        final String value = customVariables.getOrDefault(variable, invertVariableStrings[4]);
        // The non-short-circuit & evaluates both comparisons, but the result matches &&: only a
        // value equal, ignoring case, to neither entry 3 nor entry 4 triggers the warning, and
        // then the map is left unchanged while the method still returns true.
        if (!value.equalsIgnoreCase(invertVariableStrings[3]) & !value.equalsIgnoreCase(invertVariableStrings[4])) {
            // The arguments are joined with no separator between them.
            this.warn(invertVariableStrings[2] + ASManager.join(args, "") + invertVariableStrings[5]);
            return true;
        }
        // Boolean.parseBoolean is true only for "true" ignoring case, so "TRUE" is stored as
        // "false" and any other accepted value as "true"; the stored text is always lower-case.
        DynamicVariable.getCustomVariables().put(variable, "" + !Boolean.parseBoolean(value));
        return true;
    }

    @Override
    public boolean executeEffect(final ExecutionTask executionTask, final Location location, final String[] args) {
        // A Location has no entity to act on, so the builder's main entity is used instead.
        return this.executeEffect(executionTask, executionTask.getBuilder().getMain(), args);
    }

    // Single-character chunks get an extra mask on their only character
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1e;
        }
        return chars;
    }

    // XORs every character with the key and a position-dependent mask
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 87;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 7;
                    break;
                case 4:
                    mask = 7;
                    break;
                case 5:
                    mask = 21;
                    break;
                default:
                    mask = 30;
                    break;
            }
            // Each character becomes chars[i] ^ (key ^ mask), with mask repeating every seven
            // positions.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
