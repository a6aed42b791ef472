/*
 * Implements a subcommand that reloads the plugin: it re-reads the configuration, kills every
 * custom entity the entity handler tracks, runs Core.load, and tells the sender how many
 * milliseconds that took. Any command sender is accepted, since only CommandSender methods are
 * used on it. Its messages come from a strings table that the static initializer decodes through
 * prepareChars and decode.
 */
package net.jalrobex.mobs.handlers.commands.sub;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.commands.AMCommand;
import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class ReloadSub extends AMSubCommand {

    public ReloadSub(JavaPlugin plugin, AMCommand command) {
        super(plugin, strings[2], command);
        setDescription(strings[0]);
        addFlat(strings[3]);
    }

    @Override
    public void onExecute(CommandSender sender, String[] args) {
        // The time is taken before the first message, so the elapsed figure covers the config
        // reload, the kills and Core.load.
        long now = System.currentTimeMillis();

        Text.sendMessage(sender, strings[5]);
        // Bukkit's reloadConfig re-reads the config file from disk, so config reads made after
        // this point see the current file.
        Core.getInstance().reloadConfig();

        // kill all custom entities before reloading
        Core.getEntityHandler().getEntities().forEach(CustomEntityInstance::kill);

        // This runs only after every tracked entity has had kill called on it.
        Core.load();

        // The elapsed milliseconds are placed between two entries of the table.
        Text.sendMessage(sender, strings[4] + (System.currentTimeMillis() - now) + strings[1]);

    }

    
    /**
     * The field is filled once by the static initializer, and the constructor reads indices 0 to 3
     * of it.
     */
    private static final String[] strings;

    // Decodes the string table used by this command.
    static {
        // There are six slots, filled in the order the chunks are decoded.
        String[] decoded = new String[6];
        int index = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '\u0014';
        int offset = -1;
        outer:
        while (true) {
            // Key 29 decodes the chunks of the first source, and the second source is decoded with
            // key 17.
            int key = 29;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, prepareChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < length) {
                            chunkLength = encoded.charAt(offset);
                            break;
                        }
                        // The field is assigned only when the second source has no further chunks.
                        strings = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < length) {
                            chunkLength = encoded.charAt(offset);
                            continue outer;
                        }
                        // The offset is reset to -1 so that the increment below lands on position
                        // 0 of the second source.
                        encoded = "";
                        length = ""
                                .length();
                        chunkLength = '\u001a';
                        offset = -1;
                        break;
                }
                key = 17;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }

    
    /**
     * The extra XOR on the first char applies only to one-character chunks.
     */
    private static char[] prepareChars(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    
    /**
     * Each char is XORed with key ^ mask, where the mask is chosen by position modulo 7, and the
     * result is returned as an interned string.
     */
    private static String decode(int key, char[] chars) {
        int length = chars.length;
        int position = 0;
        while (true) {
            if (length <= position) {
                return new String(chars).intern();
            }
            char current = chars[position];
            int mask;
            switch (position % 7) {
                case 0:
                    mask = 89;
                    break;
                case 1:
                    mask = 46;
                    break;
                case 2:
                    mask = 2;
                    break;
                case 3:
                    mask = 36;
                    break;
                case 4:
                    mask = 27;
                    break;
                case 5:
                    mask = 35;
                    break;
                default:
                    mask = 112;
                    break;
            }
            chars[position] = (char) (current ^ (key ^ mask));
            position++;
        }
    }
}
