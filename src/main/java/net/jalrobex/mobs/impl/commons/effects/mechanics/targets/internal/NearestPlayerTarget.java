/*
 * Finds the player closest to the task's main entity within a radius parsed from the input's
 * RADIUS argument and returns it as a one-element entity list, or noTarget() when the radius is
 * zero or no player qualifies. It queries the world for entities in a box around the main entity's
 * location, keeps players, orders them by straight-line distance and then checks that the closest
 * one lies inside the sphere of that radius. The static initializer sets the type name once before
 * any instance exists.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.targets.internal;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetArgument;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetResults;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetType;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class NearestPlayerTarget extends TargetType {

    private static final String typeName;

    public NearestPlayerTarget() {
        super(typeName);
    }

    @Override
    public TargetResults getTargets(String abilityName, String input, ExecutionTask task) {
        HashMap<TargetArgument, String> args = classifyTarget(input);
        int radius = ASManager.parseInt(args.getOrDefault(TargetArgument.RADIUS, ""));
        // A zero radius skips the world query entirely.
        if (radius == 0)
            return noTarget();
        Location loc = task.getBuilder().getMain().getLocation();
        World world = loc.getWorld();
        // getNearbyEntities takes half-sizes, so this searches a cube of side 2 * radius; its
        // corners lie farther than radius, which the check below handles. Sorting by distance to
        // loc and taking the first gives the nearest player, or null when the box holds none.
        Player player = (Player)world.getNearbyEntities(loc, radius, radius, radius).stream().filter(entity -> entity instanceof Player).sorted(Comparator.comparing(entity -> Double.valueOf(entity.getLocation().distance(loc)))).findFirst().orElse(null);
        // Trims players found only in the cube's corners; for example with radius 10 a player
        // offset by (8, 0, 8) is inside the box but about 11.3 blocks away, so no target is
        // returned even though that player was the nearest.
        if (player == null || player.getLocation().distance(loc) > radius)
            return noTarget();
        return new TargetResults(Collections.singletonList(player));
    }

    // decodes the stored type name
    static {
        char[] cArr = "".toCharArray();
        if (cArr.length < 2) {
            // Arrays shorter than two chars get an extra XOR on their first char before the
            // per-position loop.
            cArr[0] = (char)(cArr[0] ^ 0xF);
        }
        int xor = 66;
        // Each char is XORed with xor combined with one of seven keys picked by index mod 7, so
        // indices 6 and 13 both use the default key.
        for (int i = 0, accId = cArr.length; i < accId; i++) {
            char ch = cArr[i];
            char newChar;
            switch (i % 7) {
                case 0:
                    newChar = (char)(ch ^ (xor ^ 'O'));
                    cArr[i] = newChar;
                    break;
                case 1:
                    newChar = (char)(ch ^ (xor ^ 'h'));
                    cArr[i] = newChar;
                    break;
                case 2:
                    newChar = (char)(ch ^ (xor ^ 'f'));
                    cArr[i] = newChar;
                    break;
                case 3:
                    newChar = (char)(ch ^ (xor ^ 'A'));
                    cArr[i] = newChar;
                    break;
                case 4:
                    newChar = (char)(ch ^ (xor ^ '@'));
                    cArr[i] = newChar;
                    break;
                case 5:
                    newChar = (char)(ch ^ (xor ^ '\025'));
                    cArr[i] = newChar;
                    break;
                default:
                    newChar = (char)(ch ^ (xor ^ '\017'));
                    cArr[i] = newChar;
                    break;
            }
        }
        typeName = new String(cArr).intern();
    }
}
