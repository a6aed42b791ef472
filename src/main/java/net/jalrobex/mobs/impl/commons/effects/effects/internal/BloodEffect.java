/*
 * Plays a particle effect and a redstone-block step sound at a location. The particle effect is
 * chosen by server version, and the sound plays 0.8 blocks above the location. The entity overload
 * runs the location version at the entity's position. Six strings are decoded from two packed
 * tables in the static initializer and shared by the constructor and the effect.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class BloodEffect extends AdvancedEffect {
    private static final String[] decodedNames;

    public BloodEffect(JavaPlugin plugin) {
        super(plugin, decodedNames[1], decodedNames[2], decodedNames[3]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location loc, String[] args) {
        // Uses slot 0 when the server version contains slot 5, and slot 4 otherwise.
        ASManager.playEffect(Bukkit.getVersion().contains(decodedNames[5]) ? decodedNames[0] : decodedNames[4], 0, 10, loc);
        // Cloning leaves the caller's loc unchanged, so the 0.8 raise moves only the point where
        // the sound plays.
        loc.getWorld().playEffect(loc.clone().add(0.0, 0.8, 0.0), Effect.STEP_SOUND, Material.REDSTONE_BLOCK);
        return true;
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        return this.executeEffect(task, entity.getLocation(), args);
    }

    // Decodes two packed string tables with different keys; every further segment is preceded by its length.
    static {
        // The six slots hold both tables. Because count carries over, the second table's entries
        // follow the first's without overwriting them.
        String[] names = new String[6];
        int count = 0;
        String packed = "";
        int length = packed.length();
        char segmentLength = '\b';
        int index = -1;

        while (true) {
            index++;
            names[count++] = decodeString(42, prepareChars(packed.substring(index, index + segmentLength)));
            if ((index += segmentLength) >= length) {
                break;
            }
            segmentLength = packed.charAt(index);
        }

        // packed, length, segmentLength and index are all reset, so the second loop starts at its
        // string's first character with its own preset length of 9.
        packed = "";
        length = packed.length();
        segmentLength = '\t';
        index = -1;

        while (true) {
            index++;
            // The second table uses key 102 instead of 42, with the same mask cycle.
            names[count++] = decodeString(102, prepareChars(packed.substring(index, index + segmentLength)));
            if ((index += segmentLength) >= length) {
                break;
            }
            segmentLength = packed.charAt(index);
        }

        decodedNames = names;
    }

    private static char[] prepareChars(String pStr) {
        char[] chars = pStr.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 'I';
        }
        return chars;
    }

    private static String decodeString(int pKey, char[] pCharacters) {
        int length = pCharacters.length;
        for (int i = 0; length > i; ++i) {
            char current = pCharacters[i];
            byte mask;
            switch(i % 7) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 77;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 59;
                    break;
                case 4:
                    mask = 43;
                    break;
                case 5:
                    mask = 105;
                    break;
                default:
                    mask = 73;
            }
            pCharacters[i] = (char)(current ^ pKey ^ mask);
        }
        return (new String(pCharacters)).intern();
    }
}
