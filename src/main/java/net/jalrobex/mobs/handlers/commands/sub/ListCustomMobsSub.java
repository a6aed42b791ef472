package net.jalrobex.mobs.handlers.commands.sub;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.commands.AMCommand;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.EntityBase;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ListCustomMobsSub extends AMSubCommand {

    public ListCustomMobsSub(JavaPlugin plugin, AMCommand command) {
        super(plugin, strings[0], command);
        setDescription(strings[4]);
        addFlat(strings[3]);
    }

    @Override
    public void onExecute(CommandSender sender, String[] args) {
        int flag = AMSubCommand.readFlowFlag();
        Player player = (Player) sender;

        Text.sendMessage(player, strings[1]);
        for (EntityBase base : Core.getEntityHandler().getBaseList()) {
            Text.sendMessage(player, strings[2] + base.getName());
            if (flag != 0) {
                break;
            }
        }
    }

    
    private static final String[] strings;

    // Decodes the string table used by this command.
    static {
        String[] decoded = new String[5];
        int index = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '\u0011';
        int offset = -1;
        outer:
        while (true) {
            int key = 39;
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
                        strings = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < length) {
                            chunkLength = encoded.charAt(offset);
                            continue outer;
                        }
                        encoded = "";
                        length = ""
                                .length();
                        chunkLength = '\u0004';
                        offset = -1;
                        break;
                }
                key = 38;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }

    
    private static char[] prepareChars(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 6;
        }
        return chars;
    }

    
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
                    mask = 63;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 31;
                    break;
                case 4:
                    mask = 106;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 6;
                    break;
            }
            chars[position] = (char) (current ^ (key ^ mask));
            position++;
        }
    }
}
