/*
 * Registers the plugin's main command with ten subcommands and, when executed, sends a help page
 * built from the arguments. The command's name and message keys come from a five-entry static
 * table that is filled once at class load by XOR-decoding length-prefixed chunks of a data string.
 * A static guard integer is set to 124 during class initialization and can be read or changed by
 * other commands. computeGuardValue maps that guard to 99 or 0, and the constructor sets
 * AdvancedEffect's cache when the result is non-zero.
 */
package net.jalrobex.mobs.handlers.commands;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.commands.sub.ClearDisplaysSub;
import net.jalrobex.mobs.handlers.commands.sub.DisplayMobSub;
import net.jalrobex.mobs.handlers.commands.sub.EditorSub;
import net.jalrobex.mobs.handlers.commands.sub.GiveEggSub;
import net.jalrobex.mobs.handlers.commands.sub.GiveSpawnerSub;
import net.jalrobex.mobs.handlers.commands.sub.KillAllSub;
import net.jalrobex.mobs.handlers.commands.sub.ListCustomMobsSub;
import net.jalrobex.mobs.handlers.commands.sub.ReloadSub;
import net.jalrobex.mobs.handlers.commands.sub.SpawnAtLocationSub;
import net.jalrobex.mobs.handlers.commands.sub.SpawnMobSub;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.localization.LocaleHandler;
import net.jalrobex.mobs.impl.utils.commands.SimpleCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main command of the plugin with its sub commands.
 */
public class AMCommand extends SimpleCommand<CommandSender> {
    /**
     * Set once in the constructor. The message lambdas below do not use this field; they call
     * Core.getLocaleHandler() each time a message is needed.
     */
    private LocaleHandler locale;

    public LocaleHandler getLocale() {
        return locale;
    }

    /**
     * @param plugin The plugin that registers this command.
     */
    public AMCommand(JavaPlugin plugin) {
        super(plugin, commandStrings[0], commandStrings[2], true);
        // Read before anything else in the constructor. Because the static block already set the
        // guard to 124, this is 0 unless setGuard(0) ran first.
        int guardValue = computeGuardValue();
        
        this.locale = Core.getLocaleHandler();
        // The lambda ignores its argument and returns the same localized key for every sender.
        noPermissionLang(s -> Core.getLocaleHandler().getString(commandStrings[4]));
        setNotOnlineLang(s -> Core.getLocaleHandler().getString(commandStrings[3]));
        setSubCommands(new GiveSpawnerSub(plugin, this),
                new SpawnMobSub(plugin, this),
                new ClearDisplaysSub(plugin, this),
                new DisplayMobSub(plugin, this),
                new EditorSub(plugin, this),
                new GiveEggSub(plugin, this),
                new KillAllSub(plugin, this),
                new ListCustomMobsSub(plugin, this),
                new ReloadSub(plugin, this),
                new SpawnAtLocationSub(plugin, this));
        // Only reached with a non-zero value when the guard was 0 at construction time.
        if (guardValue != 0) {
            AdvancedEffect.setCache(new String[1]);
        }
    }

    @Override
    public void onExecute(CommandSender sender, String[] args) {
        sendHelpPage(sender, commandStrings[1], args);
    }

    private static int guard;

    public static void setGuard(int g) {
        guard = g;
    }

    public static int getGuard() {
        return guard;
    }

    /**
     * A guard of 0 gives 99, and any other value, such as 124 or 125, gives 0.
     */
    public static int computeGuardValue() {
        return getGuard() == 0 ? 99 : 0;
    }

    private static final String[] commandStrings;

    static {
        String[] decoded = new String[5];
        int index = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\f';
        // Runs during class initialization, so the guard is already 124 before any constructor or
        // other command reads it.
        setGuard(124);
        int position = -1;
        // Each chunk is preceded by one character holding its length; position++ steps past that
        // character. Chunks are decoded with key 73 in the first stage and key 90 in stage 0.
        outer: while (true) {
            int key = 73;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, prepareChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        // This is the only assignment of the final table, made once the stage-0
                        // data runs out.
                        commandStrings = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        // If more data remains, the next length character is read and the outer
                        // loop restarts with key 73. Otherwise the data, length and position are
                        // reset, chunkLength becomes 22, and decoding falls through to stage 0.
                        if ((position += chunkLength) < length) {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        length = "".length();
                        chunkLength = '\u0016';
                        position = -1;
                        break;
                }
                key = 90;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    // Turns an encoded chunk into chars, masking single-char chunks.
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character chunk gets an extra XOR with 0x69 before the patterned XOR.
        if (chars.length < 2) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    // Decodes a chunk by XOR with the key and a repeating 7-value pattern.
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int pattern;
            switch (i % 7) {
                case 0:
                    pattern = 8;
                    break;
                case 1:
                    pattern = 105;
                    break;
                case 2:
                    pattern = 103;
                    break;
                case 3:
                    pattern = 51;
                    break;
                case 4:
                    pattern = 126;
                    break;
                case 5:
                    pattern = 116;
                    break;
                default:
                    pattern = 105;
                    break;
            }
            // Each char is XORed with key ^ pattern[i % 7]. For example, with key 73 and i = 8,
            // the pattern is 105 and the mask is 73 ^ 105 = 32.
            chars[i] = (char) (chars[i] ^ (key ^ pattern));
        }
        // Interning makes equal decoded values share one String instance.
        return new String(chars).intern();
    }
}
