/*
 * Gives a target player a spawner item for a named custom entity. The amount and digit count are
 * optional. It decodes thirteen strings at class load from two length-prefixed segments, with seed
 * 18 for the first segment and 23 for the second. On execution it checks that the target is online
 * and that the entity is valid, builds a SpawnerItem, hands it over and sends two localized
 * messages. In both messages, placeholders are replaced with the entity name, the amount and the
 * player name.
 */
package net.jalrobex.mobs.handlers.commands.sub;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.commands.AMCommand;
import net.jalrobex.mobs.handlers.entities.AdvancedEntity;
import net.jalrobex.mobs.handlers.spawners.SpawnerItem;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class GiveSpawnerSub extends AMSubCommand {

    /**
     * Index 4 is the label, 1 the description, 2 the flat entry, and 9, 10, 3 and 7 are the
     * argument names. Indexes 0 and 11 are locale keys, 12, 6 and 8 are placeholders, and 5 is the
     * invalid-entity reply.
     */
    private static final String[] strings;

    // Decodes the command strings from two encoded segments
    static {
        // Two-segment decode. The first segment is read with seed 18 until it runs out, then the
        // second with seed 23. Each chunk's length comes from the char that follows the previous
        // chunk.
        String[] decoded = new String[13];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '!';
        int offset = -1;
        outer:
        while (true) {
            int seed = 18;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int phase = -1;
            while (true) {
                String value = decrypt(seed, unmask(chunk));
                switch (phase) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < length) {
                            chunkLength = encoded.charAt(offset);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < length) {
                            chunkLength = encoded.charAt(offset);
                            continue outer;
                        }
                        // The second segment starts with its own first length, and offset is reset
                        // so the next increment reads from 0.
                        encoded = "";
                        length = encoded.length();
                        chunkLength = '%';
                        offset = -1;
                        break;
                }
                seed = 23;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                phase = 0;
            }
        }
        strings = decoded;
    }

    public GiveSpawnerSub(JavaPlugin plugin, AMCommand amCommand) {
        super(plugin, strings[4], amCommand);
        setDescription(strings[1]);

        // The argument order set here fixes the parse indexes used in onExecute: 1 is the player,
        // 2 the entity, 3 the amount and 4 the digits.
        addFlat(strings[2]);
        addArgument(Player.class, strings[9]);
        addArgument(AdvancedEntity.class, strings[10], sender -> AdvancedEntity.getAllPossibleTypes());
        // Both integers are optional, and onExecute falls back to 1 for each.
        addArgument(Integer.class, strings[3]).asOptional();
        addArgument(Integer.class, strings[7]).asOptional();
    }

    @Override
    public void onExecute(CommandSender sender, String[] args) {
        Player player = (Player) parseArgument(args, 1);
        // If the target is not online, the command stops before the entity is parsed.
        if (!isPlayerOnline(sender, player)) return;

        AdvancedEntity entity = (AdvancedEntity) parseArgument(args, 2);
        // The invalid-entity reply goes to the sender, not to the target.
        if (!entity.isValid()) {
            Text.sendMessage(sender, strings[5]);
            return;
        }

        Integer amount = parseArgument(args, 3, 1);
        // Clamps the amount to at least 1, so an input of 0 or -5 becomes 1. Large values pass
        // through unchanged.
        amount = Math.max(amount, 1);
        // Unlike the amount, the digit count is not clamped.
        Integer digits = parseArgument(args, 4, 1);

        ASManager.giveItem(player, new SpawnerItem(entity, amount, digits).getSpawnerItem());

        // Sent to the target player. The key at index 0 is looked up in the locale, and each
        // placeholder is replaced in turn.
        Text.sendMessage(player, Core.getLocaleHandler()
                .getString(strings[0])
                .replace(strings[12], entity.getName())
                .replace(strings[6], amount.toString())
                .replace(strings[8], player.getName())
        );

        // Also sent to the target player, using the key at index 11 and the same three
        // replacements.
        Text.sendMessage(player, Core.getLocaleHandler()
                .getString(strings[11])
                .replace(strings[12], entity.getName())
                .replace(strings[6], amount.toString())
                .replace(strings[8], player.getName())
        );
    }

    /**
     * Only single-char chunks are changed.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    /**
     * XORs each char with seed ^ key, where the key is chosen by index % 7. Slots 4 and 6 hold the
     * same key.
     */
    private static String decrypt(int seed, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 113;
                    break;
                case 4:
                    key = 29;
                    break;
                case 5:
                    key = 71;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
