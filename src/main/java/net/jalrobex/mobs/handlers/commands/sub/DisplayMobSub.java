package net.jalrobex.mobs.handlers.commands.sub;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.commands.AMCommand;
import net.jalrobex.mobs.handlers.entities.AdvancedEntity;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class DisplayMobSub extends AMSubCommand {

    private static final String[] strings;

    // Decodes the command strings from two encoded segments
    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u0014';
        int offset = -1;
        outer:
        while (true) {
            int seed = 37;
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
                        encoded = "";
                        length = encoded.length();
                        chunkLength = '\u0003';
                        offset = -1;
                        break;
                }
                seed = 87;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                phase = 0;
            }
        }
        strings = decoded;
    }

    public DisplayMobSub(JavaPlugin plugin, AMCommand amCommand) {
        super(plugin, strings[0], amCommand);
        setDescription(strings[2]);

        addFlat(strings[4]);
        addArgument(AdvancedEntity.class, strings[3], sender -> AdvancedEntity.getCustomEntities());
    }

    @Override
    public void onExecute(CommandSender sender, String[] args) {
        Player player = (Player) sender;

        AdvancedEntity entity = (AdvancedEntity) parseArgument(args, 1);
        if (!entity.isValid()) {
            Text.sendMessage(sender, strings[1]);
            return;
        }

        Location loc = player.getLocation().clone().add(0.5D, 0.0D, 0.5D);
        Core.getEntityHandler().spawnEntity(loc, entity.getName()).setAsDisplay(loc);
    }

    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x4c;
        }
        return chars;
    }

    private static String decrypt(int seed, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 95;
                    break;
                case 4:
                    key = 36;
                    break;
                case 5:
                    key = 45;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
