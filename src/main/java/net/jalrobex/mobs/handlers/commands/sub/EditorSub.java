/*
 * Registers a subcommand that passes the executing player to CreatorCommandHandler.parseCommand.
 * Its label, description and flat entry come from three strings decoded at class load from one
 * length-prefixed segment with seed 120.
 */
package net.jalrobex.mobs.handlers.commands.sub;

import net.jalrobex.mobs.handlers.commands.AMCommand;
import net.jalrobex.mobs.impl.customMobs.creator.CreatorCommandHandler;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class EditorSub extends AMSubCommand {

    /**
     * Index 2 is the label, 0 the description and 1 the flat entry.
     */
    private static final String[] strings;

    // Decodes the command strings from the encoded segment
    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0017';
        int offset = -1;
        // Each step skips the length char, decodes chunkLength chars and stores them. It stops
        // once the offset reaches or passes the end.
        while (true) {
            offset++;
            String value = decrypt(120, unmask(encoded.substring(offset, offset + chunkLength)));
            decoded[count++] = value;
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        strings = decoded;
    }

    public EditorSub(JavaPlugin plugin, AMCommand amCommand) {
        // The strings are decoded before any instance exists, because the static block runs at
        // class load.
        super(plugin, strings[2], amCommand);
        setDescription(strings[0]);

        addFlat(strings[1]);
    }

    @Override
    public void onExecute(CommandSender sender, String[] args) {
        Player player = (Player) sender;

        // All of the work happens in the creator handler. This method only supplies the player.
        CreatorCommandHandler.parseCommand(player);
    }

    /**
     * Only single-char chunks are changed.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    /**
     * Same scheme as in the other subcommands: XOR with seed ^ key, with the key slot chosen by
     * index % 7.
     */
    private static String decrypt(int seed, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 9;
                    break;
                case 4:
                    key = 75;
                    break;
                case 5:
                    key = 73;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
