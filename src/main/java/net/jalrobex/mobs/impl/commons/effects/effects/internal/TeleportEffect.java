/*
 * Moves the task's main entity to a given location while keeping its current yaw and pitch. The
 * constructor passes three entries of decodedStrings to AdvancedEffect. The static initializer
 * builds that table once by cutting a string into length-prefixed chunks and running each chunk
 * through unscrambleChars and then unscrambleString.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.Location;
import org.bukkit.plugin.java.JavaPlugin;

public class TeleportEffect extends AdvancedEffect {

    public TeleportEffect(JavaPlugin plugin) {
        super(plugin, decodedStrings[2], decodedStrings[0], decodedStrings[1]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location location, String[] params) {
        // Copies the target so that setting yaw and pitch below leaves the caller's Location
        // untouched.
        Location clone = location.clone();
        Location mainLocation = task.getBuilder().getMain().getLocation();
        // Position comes from the target and facing from the main entity, so the entity keeps
        // looking the same way after the move.
        clone.setYaw(mainLocation.getYaw());
        clone.setPitch(mainLocation.getPitch());
        task.getBuilder().getMain().teleport(clone);
        return true;
    }
    private static final String[] decodedStrings;

    // Decodes the obfuscated string table; each chunk is prefixed by its length.
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = 20;
        // Starts at -1 because each pass increments first; after a chunk, position sits on the
        // next length char and the increment skips over it.
        int position = -1;

        while (true) {
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            decoded[index++] = unscrambleString(17, unscrambleChars(chunk));
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }

        decodedStrings = decoded;
    }

    private static char[] unscrambleChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 45);
        }

        return chars;
    }

    private static String unscrambleString(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 81;
                    break;
                case 4:
                    mask = 39;
                    break;
                case 5:
                    mask = 52;
                    break;
                default:
                    mask = 45;
            }

            // XOR with key ^ mask, where the mask cycles on index % 7: index 8 gives mask 117, and
            // with key 17 the char is XORed with 100.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
        }

        return new String(chars).intern();
    }
}
