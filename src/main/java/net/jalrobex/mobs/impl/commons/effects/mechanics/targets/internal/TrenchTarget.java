package net.jalrobex.mobs.impl.commons.effects.mechanics.targets.internal;

import java.util.ArrayList;
import java.util.List;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetArgument;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetResults;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetType;
import net.jalrobex.mobs.impl.commons.effects.settings.SettingValues;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;

public class TrenchTarget extends TargetType {
    private static final String[] strings;

    // decodes the packed string table in two chunks with different keys
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000b';
        int index = -1;
        outer:
        while (true) {
            int key = 83;
            index++;
            String chunk = packed.substring(index, index + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, toChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((index += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(index);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((index += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(index);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0003';
                        index = -1;
                        break;
                }
                key = 95;
                index++;
                chunk = packed.substring(index, index + chunkLength);
                stage = 0;
            }
        }
    }

    public TrenchTarget() {
        super(strings[3]);
    }

    @Override
    public TargetResults getTargets(String abilityName, String arg, ExecutionTask task) {
        AdvancedEffect[] effects = VictimTarget.getEffects();
        int radius = ASManager.parseInt(classifyTarget(arg).getOrDefault(TargetArgument.RADIUS, ""));
        if (radius == 0) radius = 3;

        int radX = (radius - 1) / 2;
        int radY = (radius - 1) / 2;
        int radZ = (radius - 1) / 2;

        List<Location> targetLocations = new ArrayList<>();

        Location location = task.getBuilder().getBlock().getLocation();
        World world = location.getWorld();
        for (int x = location.getBlockX() - radX; x <= (location.getBlockX() + radX); x++) {
            for (int z = location.getBlockZ() - radZ; z <= (location.getBlockZ() + radZ); z++) {
                for (int y = location.getBlockY() - radY; y <= (location.getBlockY() + radY); y++) {
                    Block b = world.getBlockAt(x, y, z);
                    boolean isStartingBlock = b.equals(location.getBlock());
                    if (!isStartingBlock && !b.getType().name().equals(strings[2])) {
                        if (b.isLiquid() && effects == null) {
                            continue;
                        }
                        if ((ASManager.isCorrectTool(task.getBuilder().getItem(), b.getType()) || effects != null)
                                && !b.hasMetadata(strings[0])
                                && (!SettingValues.getTrenchBlacklist().contains(b.getType()) || effects != null)
                                && !b.getType().name().contains(strings[1])) {
                            targetLocations.add(b.getLocation());
                        }
                    }
                }
            }
        }

        return TargetResults.builder()
                .targetLocations(targetLocations)
                .build();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x31;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 16;
                    break;
                case 4:
                    mask = 19;
                    break;
                case 5:
                    mask = 37;
                    break;
                default:
                    mask = 49;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
