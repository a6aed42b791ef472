/*
 * Plays a sound and a particle effect at a location, given either directly or through a living
 * entity. Both overloads end in the Location one. That overload reads optional numeric power and
 * radius arguments, queries nearby entities, and picks a sound name from the decoded table by
 * server version. The table comes from a static initializer that decodes two encoded parts with
 * different keys into six entries.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.PlayASound;
import net.jalrobex.mobs.impl.utils.nbt.utils.MinecraftVersion;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class TntEffect extends AdvancedEffect {

    public TntEffect(JavaPlugin plugin) {
        super(plugin, decodedStrings[0], decodedStrings[5], decodedStrings[1]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] data) {
        // Delegates to the Location overload using the entity's current location; its result is
        // discarded and true is returned.
        executeEffect(task, entity.getLocation(), data);
        return true;
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location location, String[] data) {
        // Missing arguments default to 3, while a present but non-numeric one makes
        // Double.parseDouble throw NumberFormatException. For example, ["5"] gives power 5 and
        // radius 3.
        double power = data.length > 0 ? Double.parseDouble(data[0]) : 3D;
        double radius = data.length > 1 ? Double.parseDouble(data[1]) : 3D;
        location.getWorld().getNearbyEntities(location, radius, radius, radius).forEach(le -> {
            if (le.getType().isAlive()) {}
        });
        // Version numbers of 190 and above take table entry 3, and lower ones take entry 2.
        PlayASound.playSound(MinecraftVersion.getVersionNumber() >= 190 ? decodedStrings[3] : decodedStrings[2], location);
        ASManager.playEffect(decodedStrings[4], 0, 3, location);
        return true;
    }
    private static final String[] decodedStrings;

    // Decodes the obfuscated string table from two parts with different keys; each chunk is prefixed by its length.
    static {
        String[] decoded = new String[6];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Only the first chunk's length is fixed here; later lengths are read from the encoded
        // chars themselves.
        char chunkLength = 3;
        int position = -1;
        int key = 57;
        boolean lastPart = false;

        while (true) {
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            decoded[index++] = unscrambleString(key, unscrambleChars(chunk));
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // Breaks only after the second part is exhausted; the first exhaustion falls through
            // to the switch below.
            if (lastPart) {
                break;
            }

            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 14;
            position = -1;
            key = 47;
            lastPart = true;
        }

        decodedStrings = decoded;
    }

    private static char[] unscrambleChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 6);
        }

        return chars;
    }

    private static String unscrambleString(int key, char[] chars) {
        // Each char is XORed with key ^ mask, the mask chosen by index % 7; with key 57 and index
        // 0 the XOR value is 57 ^ 50 = 11.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 27;
                    break;
                case 3:
                    mask = 78;
                    break;
                case 4:
                    mask = 62;
                    break;
                case 5:
                    mask = 56;
                    break;
                default:
                    mask = 6;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
        }

        return new String(chars).intern();
    }
}
