/*
 * Registers a command that opens the discoveries menu for the sender at a page number taken from
 * the first argument. Its name and message keys come from a three-entry static table decoded at
 * class load. When AdvancedEffect has no cache, the constructor sets AMCommand's guard to one more
 * than computeGuardValue.
 */
package net.jalrobex.mobs.handlers.commands;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.localization.LocaleHandler;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.commands.SimpleCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Just open the discoveries menu.
 */
public class DiscoveriesCommand extends SimpleCommand<CommandSender> {
    private LocaleHandler locale;

    public LocaleHandler getLocale() {
        return locale;
    }

    /**
     * @param plugin The plugin that registers this command.
     */
    public DiscoveriesCommand(JavaPlugin plugin) {
        super(plugin, messages[2],false);
        // Computed from AMCommand's static guard before this constructor changes it.
        int guard = AMCommand.computeGuardValue();
        this.locale = Core.getLocaleHandler();
        noPermissionLang(s -> Core.getLocaleHandler().getString(messages[0]));
        setNotOnlineLang(s -> Core.getLocaleHandler().getString(messages[1]));
        if(AdvancedEffect.getCache() == null) {
            // A guard of 124 gives 0 + 1 = 1, and a guard of 0 gives 99 + 1 = 100. In both cases
            // the guard ends up non-zero.
            AMCommand.setGuard(guard + 1);
        }
    }

    @Override
    public void onExecute(CommandSender sender, String[] args) {
        // With no arguments the page is 1. Otherwise the first argument is parsed, with 1 given as
        // the fallback.
        int page = args.length == 0 ? 1 : ASManager.parseInt(args[0], 1);
        Core.getDiscoveriesMenu().open((Player)sender, page);
    }

    private static final String[] messages;

    static {
        String[] decoded = new String[3];
        int index = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\u0015';
        int position = -1;
        // Unlike AMCommand, this uses a single stage with key 44. Each chunk is followed by a
        // length character for the next chunk, and the loop stops once position passes the data
        // length.
        while (true) {
            position++;
            String value = decode(44, prepareChars(data.substring(position, position + chunkLength)));
            decoded[index++] = value;
            if ((position += chunkLength) >= length) {
                break;
            }
            chunkLength = data.charAt(position);
        }
        messages = decoded;
    }

    // Turns an encoded chunk into chars, masking single-char chunks.
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        // One-character chunks are also XORed with 0x63.
        if (chars.length < 2) {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    // Decodes a chunk by XOR with the key and a repeating 7-value pattern.
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int pattern;
            switch (i % 7) {
                case 0:
                    pattern = 21;
                    break;
                case 1:
                    pattern = 126;
                    break;
                case 2:
                    pattern = 96;
                    break;
                case 3:
                    pattern = 123;
                    break;
                case 4:
                    pattern = 73;
                    break;
                case 5:
                    pattern = 3;
                    break;
                default:
                    pattern = 99;
                    break;
            }
            // For example, with key 44 and i = 0 the pattern is 21, so the mask is 44 ^ 21 = 57.
            chars[i] = (char) (chars[i] ^ (key ^ pattern));
        }
        return new String(chars).intern();
    }
}
