/*
 * Sends a title to a living entity by building a console command from decoded text pieces, the
 * entity's name and the joined arguments, then dispatching it. The static initializer decodes two
 * encoded parts, each with its own key and starting chunk length, into one six-entry table with
 * the first part's entries first. The constructor and executeEffect index into that table.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class TitleEffect extends AdvancedEffect {

    public TitleEffect(JavaPlugin plugin) {
        super(plugin, decodedStrings[2], decodedStrings[4], decodedStrings[5]);
        this.addArgument(0, String.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] data) {
        // Arguments are joined with no separator, so ["Hi", "there"] becomes "Hithere" before
        // Text.modify is applied.
        String title = Text.modify(String.join("", data));
        Server server = Bukkit.getServer();
        ConsoleCommandSender console = Bukkit.getServer().getConsoleSender();

        // The command is laid out as table entry 0, entity name, entry 3, title, entry 1, with the
        // name inserted as getName returns it.
        String command = new StringBuilder().append(decodedStrings[0]).append(entity.getName())
                .append(decodedStrings[3]).append(title).append(decodedStrings[1]).toString();
        // Runs as the console sender; the boolean that dispatchCommand returns is ignored, and the
        // effect always reports success.
        server.dispatchCommand(console, command);

        return true;
    }
    private static final String[] decodedStrings;

    // Decodes the obfuscated string table from two parts with different keys; each chunk is prefixed by its length.
    static {
        String[] decoded = new String[6];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = 16;
        int position = -1;
        int key = 19;
        boolean lastPart = false;

        while (true) {
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            decoded[index++] = unscrambleString(key, unscrambleChars(chunk));
            // While chars remain, the char at position gives the next chunk length and the loop
            // continues in the same part.
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }

            // The first part is exhausted here: position and chunk length are reset and the key
            // switched, so the second part fills the remaining slots.
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 12;
            position = -1;
            key = 71;
            lastPart = true;
        }

        decodedStrings = decoded;
    }

    private static char[] unscrambleChars(String text) {
        char[] chars = text.toCharArray();
        // Only one-char chunks get the extra XOR with 79; longer ones are returned as split.
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 79);
        }

        return chars;
    }

    private static String unscrambleString(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 89;
                    break;
                case 3:
                    mask = 40;
                    break;
                case 4:
                    mask = 59;
                    break;
                case 5:
                    mask = 89;
                    break;
                default:
                    mask = 79;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
        }

        return new String(chars).intern();
    }
}
