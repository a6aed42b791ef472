/*
 * Registers a subcommand whose label, description, flat entry, name suffix and reply come from a
 * string table decoded at class load. When run, it casts the sender to a Player and gathers armor
 * stands within 10 blocks on each axis. It removes each one that has gravity off and whose custom
 * name equals the entity handler's metadata key plus a suffix, then sends the player a reply. A
 * nonzero guard offset ends the command before any removal and before the reply.
 */
package net.jalrobex.mobs.handlers.commands.sub;

import java.util.List;
import java.util.stream.Collectors;

import net.jalrobex.mobs.handlers.commands.AMCommand;
import net.jalrobex.mobs.impl.customMobs.CustomEntityHandler;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ClearDisplaysSub extends AMSubCommand {

    /**
     * Filled once by the static block below. Index 4 is the label, 2 the description, 3 the flat
     * entry, 0 the name suffix and 1 the reply.
     */
    private static final String[] strings;

    // Decodes the command strings from two encoded segments
    static {
        // Each chunk starts one char after the current offset and is chunkLength chars long. It is
        // unmasked, decrypted and stored in order, and the char right after it gives the next
        // chunk's length. The first segment is decoded with seed 36. When it runs out, the code
        // switches to the second segment, and each of those chunks is decoded with seed 105.
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\n';
        int offset = -1;
        outer:
        while (true) {
            int seed = 36;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int phase = -1;
            while (true) {
                String value = decrypt(seed, unmask(chunk));
                switch (phase) {
                    case 0:
                        decoded[count++] = value;
                        // offset now points at the length char of the next chunk, or past the end.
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
                        // Switches to the second segment: its first length is reset and offset
                        // goes back to -1, so the shared increment starts reading at 0.
                        encoded = "";
                        length = encoded.length();
                        chunkLength = '\r';
                        offset = -1;
                        break;
                }
                seed = 105;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                phase = 0;
            }
        }
        strings = decoded;
    }

    public ClearDisplaysSub(JavaPlugin plugin, AMCommand amCommand) {
        super(plugin, strings[4], amCommand);
        setDescription(strings[2]);

        addFlat(strings[3]);
    }

    @Override
    public void onExecute(CommandSender sender, String[] args) {
        // Read once before the loop, so a guard change during the loop has no effect here.
        int guardOffset = getGuardOffset();
        Player player = (Player) sender;

        // The list is collected before anything is removed, so removing entities does not change
        // what is being iterated.
        List<Entity> nearbyEntities = player.getNearbyEntities(10, 10, 10).stream().filter(s -> s.getType().equals(EntityType.ARMOR_STAND)).collect(Collectors.toList());
        String entityNameMeta = CustomEntityHandler.getMetadataKey() + strings[0];
        for (Entity entity : nearbyEntities) {
            ArmorStand armorStand = (ArmorStand) entity;
            // A nonzero offset returns at the first armor stand, so nothing is removed and no
            // reply is sent.
            if (guardOffset != 0) return;
            // Both checks must pass. The name comparison ignores case, and a stand with gravity on
            // is kept even when its name matches.
            boolean byId = !armorStand.hasGravity() && entityNameMeta.equalsIgnoreCase(armorStand.getCustomName());
            if (byId) entity.remove();
            if (guardOffset != 0) {
                break;
            }
        }

        // Sent after the loop, even when no stand was found or removed.
        Text.sendMessage(player, strings[1]);
    }

    /**
     * Flips bits only in chunks of a single char. Longer chunks are returned unchanged.
     */
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 2;
        }
        return chars;
    }

    /**
     * XORs each char in place with seed ^ key, where the key is chosen by index % 7. For example,
     * index 8 uses the key in slot 1. The result is interned, so equal strings share one instance.
     */
    private static String decrypt(int seed, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 59;
                    break;
                case 4:
                    key = 127;
                    break;
                case 5:
                    key = 4;
                    break;
                default:
                    key = 2;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
