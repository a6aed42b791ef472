/*
 * Implements a subcommand that kills every custom entity the entity handler tracks, removes the
 * entity of each stacked-mob container, and reports both counts to the sending player. All of its
 * texts come from the strings table, which the static initializer builds once at class load
 * through prepareChars and decode, so the constructor can read it. A shared flow flag, read at the
 * start of onExecute, steers the kill loop, and the method may advance that flag at the end.
 */
package net.jalrobex.mobs.handlers.commands.sub;

import java.util.Iterator;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.commands.AMCommand;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class KillAllSub extends AMSubCommand {

    public KillAllSub(JavaPlugin plugin, AMCommand command) {
        // The name, description and flat alias are read from the decoded table, and the indices
        // used assume it has all six slots filled.
        super(plugin, strings[4], command);
        setDescription(strings[5]);
        addFlat(strings[1]);
    }

    @Override
    public void onExecute(CommandSender sender, String[] args) {
        // The sender must be a player, because any other sender makes this cast throw
        // ClassCastException.
        Player player = (Player) sender;
        int flag = AMSubCommand.getFlowFlag();

        int killed = 0;
        // This is counted before the removal below, so the second message reports how many stacked
        // entities existed when the command started.
        int stackedEntities = Core.getStackedMobsHandler().getEntities().size();
        Iterator iterator = Core.getEntityHandler().getEntities().iterator();
        while (true) {
            if (iterator.hasNext()) {
                // The iterator is raw, so each element is cast, and an element of another type
                // would throw ClassCastException.
                CustomEntityInstance entity = (CustomEntityInstance) iterator.next();
                killed++;
                entity.getEntityMeta().setDead(true);
                entity.kill();
                // With a zero flow flag the loop stops after the first kill and skips the removal
                // and both messages; otherwise it keeps killing until the iterator is exhausted.
                if (flag == 0) {
                    break;
                }
                if (flag != 0) {
                    continue;
                }
            }

            // This is reached only once the iterator has no more elements.
            Core.getStackedMobsHandler().getEntities().forEach(customEntityStackedContainer -> customEntityStackedContainer.getEntityInstance().remove());

            Text.sendMessage(player, strings[2] + killed + strings[0]);
            Text.sendMessage(player, strings[2] + stackedEntities + strings[3]);
            break;
        }

        // The flag is incremented and stored back only while no flow marker is set, so a later
        // command reads the new value.
        if (AdvancedEffect.getFlowMarker() == null) {
            flag++;
            AMSubCommand.setFlowFlag(flag);
        }
    }

    
    private static final String[] strings;

    // Decodes the string table used by this command.
    static {
        // The table has six slots and each decoded chunk fills the next one, so more than six
        // chunks would throw ArrayIndexOutOfBoundsException.
        String[] decoded = new String[6];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '#';
        int offset = -1;
        // Chunks are read in two passes, first over one encoded source with key 1 and then over a
        // second with key 41. In each pass the char at the current offset gives the next chunk's
        // length, and the chunk starts one position after it.
        outer:
        while (true) {
            int key = 1;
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
                        // The table is published only after the second pass runs out of input.
                        strings = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < length) {
                            chunkLength = encoded.charAt(offset);
                            continue outer;
                        }
                        // The first pass is finished here, so the state is reset for the second
                        // source and the code below reads its first chunk.
                        encoded = "";
                        length = "".length();
                        chunkLength = '\u0014';
                        offset = -1;
                        break;
                }
                key = 41;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }

    
    /**
     * Only a one-character chunk gets an extra XOR on its first char, and longer chunks pass
     * through unchanged.
     */
    private static char[] prepareChars(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x62;
        }
        return chars;
    }

    
    /**
     * Each char is XORed in place with the key combined with a mask that repeats every seven
     * positions, and the interned result is returned. Applying the same key twice gives back the
     * input.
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
                    mask = 104;
                    break;
                case 1:
                    mask = 97;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 109;
                    break;
                case 4:
                    mask = 105;
                    break;
                case 5:
                    mask = 41;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[position] = (char) (current ^ (key ^ mask));
            position++;
        }
    }
}
