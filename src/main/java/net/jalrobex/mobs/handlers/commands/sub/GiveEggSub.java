package net.jalrobex.mobs.handlers.commands.sub;

import net.jalrobex.mobs.handlers.commands.AMCommand;
import net.jalrobex.mobs.handlers.entities.AdvancedEntity;
import net.jalrobex.mobs.handlers.itemFactory.SpawnEggFactory;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class GiveEggSub extends AMSubCommand {

    private static final String[] strings;

    // Decodes the command strings from two encoded segments
    static {
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = '\u000e';
        int offset = -1;
        outer:
        while (true) {
            int seed = 61;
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
                seed = 42;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                phase = 0;
            }
        }
        strings = decoded;
    }

    public GiveEggSub(JavaPlugin plugin, AMCommand amCommand) {
        super(plugin, strings[5], amCommand);
        setDescription(strings[2]);

        addFlat(strings[3]);
        addArgument(Player.class, strings[1]);
        addArgument(AdvancedEntity.class, strings[4], sender -> AdvancedEntity.getAllPossibleTypes());
    }

    @Override
    public void onExecute(CommandSender sender, String[] args) {
        Player player = (Player) parseArgument(args, 1);
        if (!isPlayerOnline(sender, player)) return;

        AdvancedEntity entity = (AdvancedEntity) parseArgument(args, 2);
        if (!entity.isValid()) {
            Text.sendMessage(sender, strings[0]);
            return;
        }
        ASManager.giveItem(player, SpawnEggFactory.make(entity, 1));
    }

    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    private static String decrypt(int seed, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 125;
                    break;
                case 4:
                    key = 115;
                    break;
                case 5:
                    key = 95;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
