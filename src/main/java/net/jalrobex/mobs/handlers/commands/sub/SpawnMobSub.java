/*
 * Implements a subcommand that spawns an entity at the sending player's location and then replies
 * with a message. The constructor registers the name, description, flat entry and an
 * AdvancedEntity argument. onExecute parses argument 1, rejects an invalid entity with a message,
 * and otherwise spawns it through the core entity handler (custom entities) or the player's world
 * (others). All text comes from the static strings table, which the static initializer fills
 * through toCharKey and decodeString before any instance exists.
 */
package net.jalrobex.mobs.handlers.commands.sub;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.commands.AMCommand;
import net.jalrobex.mobs.handlers.entities.AdvancedEntity;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SpawnMobSub extends AMSubCommand {


    public SpawnMobSub(JavaPlugin plugin, AMCommand mainCommand) {
        super(plugin, strings[4], mainCommand);
        this.setDescription(strings[1]);
        this.addFlat(strings[2]);
        // Tab completion for this argument lists every value returned by
        // AdvancedEntity.getAllPossibleTypes().
        this.addArgument(AdvancedEntity.class, strings[2], sender -> AdvancedEntity.getAllPossibleTypes());
    }

    @Override
    public void onExecute(CommandSender sender, String[] args) {
        // When the flag is 0, a custom entity is also spawned a second time as a plain world
        // entity of its type.
        int flag = AMSubCommand.getDecodeFlag();

        AdvancedEntity entity = (AdvancedEntity) this.parseArgument(args, 1);

        if (!entity.isValid()) {
            Text.sendMessage(sender, strings[3]);
            return;
        }

        // The cast requires the sender to be a Player.
        Player player = (Player) sender;

        if (entity.isCustom()) {
            Core.getEntityHandler().spawnEntity(player.getLocation(), entity.getName());

            if (flag == 0) {
                player.getWorld().spawnEntity(player.getLocation(), entity.getEntityType());
            }
        } else {
            player.getWorld().spawnEntity(player.getLocation(), entity.getEntityType());
        }


        // String.replace swaps every occurrence of the placeholder strings[5] in the language
        // entry for the entity name.
        Text.sendMessage(sender, lang().getString(strings[0]).replace(strings[5],
            entity.getName()));

    }

    private static final String[] strings;

    // Decodes the string table
    static {
        // Each chunk's length is read from the character just after the previous chunk. The first
        // table is decoded with key 102 and the second with key 90, and strings is assigned once
        // the second runs out.
        String[] result = new String[6];
        int index = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\u0011';
        int pos = -1;
        outer:
        while (true) {
            int key = 102;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int state = -1;
            while (true) {
                String decoded = decodeString(key, toCharKey(chunk));
                switch (state) {
                    case 0:
                        result[index++] = decoded;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        strings = result;
                        break outer;
                    default:
                        result[index++] = decoded;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        length = "".length();
                        chunkLength = '\u0010';
                        pos = -1;
                        break;
                }
                key = 90;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                state = 0;
            }
        }
    }

    /**
     * Convert the string to a character array
     */
    private static char[] toCharKey(String s) {
        // toCharArray returns a new array, so decodeString changes a copy and not the source
        // chunk.
        char[] charray = s.toCharArray();
        if (charray.length < 2)
            charray[0] ^= 25;
        return charray;
    }

    /**
     * The mask for each character depends on its position mod 7; for example, j = 8 gives 8 % 7 =
     * 1, so that character is XORed with i ^ 49.
     */
    private static String decodeString(int i, char[] s) {
        int l = s.length;
        for (int j = 0; j < l; j++) {
            switch (j % 7) {
                case 0:
                    s[j] ^= i ^ 9;
                    break;
                case 1:
                    s[j] ^= i ^ 49;
                    break;
                case 2:
                    s[j] ^= i ^ 2;
                    break;
                case 3:
                    s[j] ^= i ^ 60;
                    break;
                case 4:
                    s[j] ^= i ^ 73;
                    break;
                case 5:
                    s[j] ^= i ^ 37;
                    break;
                default:
                    s[j] ^= i ^ 25;
                    break;
            }

        }
        // intern() returns the pooled instance, so equal decoded strings share one object.
        return new String(s).intern();
    }
}
