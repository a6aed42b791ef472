package net.jalrobex.mobs.handlers.commands.sub;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.commands.AMCommand;
import net.jalrobex.mobs.handlers.entities.AdvancedEntity;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class SpawnAtLocationSub extends AMSubCommand {

    public SpawnAtLocationSub(JavaPlugin plugin, AMCommand command) {
        super(plugin, strings[3], command, true);
        int flag = AMSubCommand.readFlowFlag();

        setDescription(strings[8]);
        addFlat(strings[0]);

        addArgument(AdvancedEntity.class, strings[4], sender -> AdvancedEntity.getAllPossibleTypes(), new String[0]);
        addArgument(String.class, strings[7]);
        addArgument(Integer.class, "");
        addArgument(Integer.class, "");
        addArgument(Integer.class, "");

        if (flag != 0) {
            AdvancedEffect.setFlowMarker(new String[4]);
        }
    }

    @Override
    public void onExecute(CommandSender sender, String[] args) {
        int flag = AMSubCommand.getFlowFlag();
        AdvancedEntity entity = parseArgument(args, 1);
        if (!entity.isValid()) {
            Text.sendMessage(sender, strings[6]);
            return;
        }

        String worldName = parseArgument(args, 2);
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            Text.sendMessage(sender, strings[2]);
            return;
        }

        int x = parseArgument(args, 3);
        int y = parseArgument(args, 4);
        int z = parseArgument(args, 5);

        Location location = new Location(world, x, y, z);
        world.loadChunk(location.getChunk());

        if (entity.isCustom()) {
            Core.getEntityHandler().spawnEntity(location, entity.getName());
            if (flag == 0) {
                world.spawnEntity(location, entity.getEntityType());
            }
        } else {
            world.spawnEntity(location, entity.getEntityType());
        }

        Text.sendMessage(sender, lang().getString(strings[5]).replace(strings[1], entity.getName()));
    }

    
    private static final String[] strings;

    // Decodes the string table used by this command.
    static {
        String[] decoded = new String[9];
        int index = 0;
        String encoded = "";
        int length = ""
                .length();
        char chunkLength = '\b';
        int offset = -1;
        outer:
        while (true) {
            int key = 106;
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
                        length = "".length();
                        chunkLength = '\u0005';
                        offset = -1;
                        break;
                }
                key = 20;
                offset++;
                chunk = encoded.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }

    
    private static char[] prepareChars(String chunk) {
        char[] chars = chunk.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x43;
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
                    mask = 64;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 63;
                    break;
                case 4:
                    mask = 48;
                    break;
                case 5:
                    mask = 72;
                    break;
                default:
                    mask = 67;
                    break;
            }
            chars[position] = (char) (current ^ (key ^ mask));
            position++;
        }
    }
}
