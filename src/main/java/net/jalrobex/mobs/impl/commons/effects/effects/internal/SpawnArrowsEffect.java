/*
 * Rains arrows from above a target: each block in a 7-by-7 grid five blocks over the target point
 * spawns one arrow aimed straight down. The entity form lifts the entity's location by one block
 * and defers to the location form. Both forms return true whether or not any arrow was spawned. A
 * three-entry string table is rebuilt at class load for the AdvancedEffect constructor.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class SpawnArrowsEffect extends AdvancedEffect {
    private static final String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\f';
        int position = -1;
        while (true) {
            position++;
            decoded[index++] = decode(56, toCharArray(encoded.substring(position, position + chunkLength)));
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        strings = decoded;
    }

    public SpawnArrowsEffect(JavaPlugin plugin) {
        super(plugin, strings[0], strings[1], strings[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        // An entity standing at y 64.0 gives a point at y 65.0, so the grid ends up at block y 70.
        return this.executeEffect(executionTask, livingEntity.getLocation().add(0.0, 1.0, 0.0), args);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, Location location, String[] args) {
        // A nonzero mode code makes the first outer pass return before any arrow exists, because
        // the code is read once and does not change inside the loop.
        int modeCode = ApplyPotionEffect.getModeCode();
        // The offset is taken from the block that contains the point, so a point at y 65.4 sits in
        // block 65 and the arrows start in block 70.
        Block block = location.getBlock().getRelative(0, 5, 0);
        for (int i = -3; i <= 3; ++i) {
            if (modeCode != 0) {
                return true;
            }
            for (int j = -3; j <= 3; ++j) {
                Block arrowBlock = block.getRelative(i, 0, j);
                // Each arrow starts at its block's minimum corner with speed 0.2 and zero spread;
                // i and j each run from -3 to 3, giving 49 arrows.
                arrowBlock.getWorld().spawnArrow(arrowBlock.getLocation(), new Vector(0, -10, 0), 0.2f, 0.0f);
            }
        }
        return true;
    }

    private static char[] toCharArray(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 117;
                    break;
                case 3:
                    mask = 45;
                    break;
                case 4:
                    mask = 123;
                    break;
                case 5:
                    mask = 49;
                    break;
                default:
                    mask = 110;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
