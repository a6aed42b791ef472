/*
 * Cancels the event carried by the execution task's builder when that event can be cancelled, and
 * reports failure otherwise. A three-entry string table is rebuilt from a packed form when the
 * class loads and is handed to the AdvancedEffect constructor. Only the entity form of
 * executeEffect is overridden here.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.plugin.java.JavaPlugin;

public class SnowblindEffect extends AdvancedEffect {
    private static final String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u001c';
        int position = -1;
        while (true) {
            position++;
            decoded[index++] = decode(20, toCharArray(encoded.substring(position, position + chunkLength)));
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            // The character right after each chunk gives the length of the next chunk, so chunks
            // and length characters alternate, and the increment at the loop top steps past that
            // length character.
            chunkLength = encoded.charAt(position);
        }
        strings = decoded;
    }

    public SnowblindEffect(JavaPlugin plugin) {
        super(plugin, strings[1], strings[0], strings[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        // An event that cannot be cancelled leaves nothing to do, so false signals that the effect
        // did not apply.
        if (!(executionTask.getBuilder().getEvent() instanceof Cancellable)) {
            return false;
        }
        ((Cancellable)executionTask.getBuilder().getEvent()).setCancelled(true);
        return true;
    }

    private static char[] toCharArray(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            // Only a one-character chunk gets this extra XOR, on top of the per-position mask
            // applied in decode.
            chars[0] ^= 0x68;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 46;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 62;
                    break;
                case 4:
                    mask = 82;
                    break;
                case 5:
                    mask = 10;
                    break;
                default:
                    mask = 104;
                    break;
            }
            // Each character is XORed with key ^ mask; with key 20 at index 0 that is 20 ^ 46 =
            // 58, and the seven masks repeat from index 7 onward.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
