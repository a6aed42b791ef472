/*
 * Resolves one location along the main entity's line of sight. It takes the block the entity is
 * looking at within a distance parsed from the input's DISTANCE argument, or, when no block comes
 * back, the point that many blocks ahead along its facing direction. Arguments come from
 * classifyTarget and are parsed through ASManager.parseInt. The type name is built once in the
 * static initializer, which runs before any constructor call.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.targets.internal;

import java.util.Collections;
import java.util.HashMap;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetArgument;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetResults;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetType;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;

public class BlockInDistanceTarget extends TargetType {

    private static final String typeName;

    public BlockInDistanceTarget() {
        super(typeName);
    }

    @Override
    public TargetResults getTargets(String abilityName, String input, ExecutionTask task) {
        HashMap<TargetArgument, String> args = classifyTarget(input);
        // The same parsed distance is used both as the block search range and as the fallback
        // offset length, so the two branches stay consistent.
        int distance = ASManager.parseInt(args.getOrDefault(TargetArgument.DISTANCE, ""));
        LivingEntity main = task.getBuilder().getMain();
        // In Bukkit a null transparent set means only air is passed through when tracing for the
        // target block.
        Block targetBlock = task.getBuilder().getMain().getTargetBlock(null, distance);
        Location resultLocation;
        if (targetBlock == null) {
            // getDirection is a unit vector scaled here by distance; for example an entity at (0,
            // 64, 0) looking level along +X with distance 5 gives (5, 64, 0). Bukkit's getLocation
            // returns a new Location, so add changes only this copy.
            resultLocation = main.getLocation().add(main.getLocation().getDirection().multiply(distance));
        } else {
            resultLocation = targetBlock.getLocation();
        }
        // Only the location list is filled; the result carries no entities.
        return TargetResults.builder().targetLocations(Collections.singletonList(resultLocation)).build();
    }

    // decodes the stored type name
    static {
        char[] cArr = "".toCharArray();
        if (cArr.length < 2) {
            // Arrays shorter than two chars get one extra XOR on their first char before the
            // per-position loop.
            cArr[0] = (char)(cArr[0] ^ 5);
        }
        int xor = 15;
        // Each char is XORed with xor combined with a key chosen by index mod 7, so indices 0 and
        // 7 share the case 0 key.
        for (int i = 0, accId = cArr.length; i < accId; i++) {
            char ch = cArr[i];
            char newChar;
            switch (i % 7) {
                case 0:
                    newChar = (char)(ch ^ (xor ^ '\035'));
                    cArr[i] = newChar;
                    break;
                case 1:
                    newChar = (char)(ch ^ (xor ^ 'e'));
                    cArr[i] = newChar;
                    break;
                case 2:
                    newChar = (char)(ch ^ (xor ^ 'p'));
                    cArr[i] = newChar;
                    break;
                case 3:
                    newChar = (char)(ch ^ (xor ^ 'K'));
                    cArr[i] = newChar;
                    break;
                case 4:
                    newChar = (char)(ch ^ (xor ^ '?'));
                    cArr[i] = newChar;
                    break;
                case 5:
                    newChar = (char)(ch ^ (xor ^ 'T'));
                    cArr[i] = newChar;
                    break;
                default:
                    newChar = (char)(ch ^ (xor ^ '\005'));
                    cArr[i] = newChar;
                    break;
            }
        }
        typeName = new String(cArr).intern();
    }
}
