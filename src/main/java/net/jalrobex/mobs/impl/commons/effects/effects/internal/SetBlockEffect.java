/*
 * Places a block named by the first argument at the block from the triggering block-break or
 * block-click event, or at x, y, z taken from arguments one to three in that block's world.
 * executeEffect picks the location from the event held by the task's builder and goes on only when
 * ApplyPotionEffect.getMode() is non-zero. It then checks the material and the protection hook,
 * and schedules the placement two ticks later. The static block fills the string table once at
 * class load; the constructor and the warn calls read from that table.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.ReallyFastBlockHandler;
import net.jalrobex.mobs.impl.utils.SchedulerUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class SetBlockEffect extends AdvancedEffect {
    /**
     * Four decoded strings: index 0 is the message passed to warn, and indexes 1 to 3 go to the
     * superclass constructor.
     */
    private static final String[] setBlockStrings;

    public SetBlockEffect(JavaPlugin plugin) {
        super(plugin, setBlockStrings[1], setBlockStrings[2], setBlockStrings[3]);
        setBlockEffect(true);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location location, String[] arguments) {
        Location loc;
        // Read once per call; zero sends both handled event kinds to a warning, and any other
        // value lets them reach the placement steps.
        int mode = ApplyPotionEffect.getMode();
        resolve:
        {
            if (task.getBuilder().getEvent() instanceof BlockBreakEvent) {
                BlockBreakEvent event = (BlockBreakEvent) task.getBuilder().getEvent();
                // Exactly four arguments switch to explicit coordinates; any other count uses the
                // broken block's own location.
                loc = arguments.length == 4 ? new Location(event.getBlock().getWorld(), ASManager.parseInt(arguments[1]), ASManager.parseInt(arguments[2]), ASManager.parseInt(arguments[3])) : event.getBlock().getLocation();
                // With mode 0, control falls to the next check, which a BlockBreakEvent fails, so
                // it ends in the else branch's warning.
                if (mode != 0) break resolve;
            }
            if (task.getBuilder().getEvent() instanceof PlayerInteractEvent) {
                PlayerInteractEvent event = (PlayerInteractEvent) task.getBuilder().getEvent();
                // A click with no block counts as done rather than failed.
                if (event.getClickedBlock() == null) return true;
                loc = arguments.length == 4 ? new Location(event.getClickedBlock().getWorld(), ASManager.parseInt(arguments[1]), ASManager.parseInt(arguments[2]), ASManager.parseInt(arguments[3])) : event.getClickedBlock().getLocation();
                if (mode == 0) {
                    warn(setBlockStrings[0]);
                    return true;
                }
            } else {
                // Any event other than the two handled kinds is warned about and reported as
                // handled.
                warn(setBlockStrings[0]);
                return true;
            }
        }
        Material material = Material.matchMaterial(arguments[0]);
        // An unknown name and a non-block material are the only cases in this method that return
        // false.
        if (material == null) return false;
        if (!material.isBlock()) return false;
        // The builder's main entity is cast to Player, so a non-player main throws
        // ClassCastException here; a denied break ends quietly with true.
        if (!EffectsHandler.getProtection().canBreak(loc, (Player) task.getBuilder().getMain(), task)) return true;
        Location finalLocation = loc;
        // The block is read again when the task runs, 2 ticks later, and only an air block there
        // is replaced; anything else standing there by then is left alone.
        SchedulerUtils.runTaskLater(() -> {
            Block block = finalLocation.getBlock();
            if (!ASManager.isAir(block)) return;
            ReallyFastBlockHandler.getForWorld(finalLocation.getWorld()).setType(material, block);
        }, 2L);
        return true;
    }

    static {
        String[] strings = new String[4];
        int index = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '(';
        int offset = -1;
        // two packed segments, the first decoded with key 100, the second with key 14;
        // every chunk after the first of a segment is preceded by a character holding its length
        outer:
        while (true) {
            // Each pass of the outer loop restarts the first segment with key 100 and segment -1,
            // so the default branch handles all of that segment's chunks.
            int key = 100;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int segment = -1;
            while (true) {
                String decoded = SetBlockEffect.decryptString(key, SetBlockEffect.stringToChars(chunk));
                switch (segment) {
                    case 0:
                        strings[index++] = decoded;
                        if ((offset += chunkLength) < length) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        // The field is assigned only here, after the last chunk of the second
                        // segment.
                        setBlockStrings = strings;
                        break outer;
                    default:
                        strings[index++] = decoded;
                        if ((offset += chunkLength) < length) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        // Once the first segment is used up, the second segment is loaded with its
                        // own first chunk length of 19, and offset is reset so the offset++ below
                        // lands on 0.
                        packed = "";
                        length = "".length();
                        chunkLength = '\u0013';
                        offset = -1;
                        break;
                }
                key = 14;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                segment = 0;
            }
        }
    }

    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            // Only one-character chunks get this extra XOR with 0x5D before decryptString; longer
            // chunks pass through unchanged.
            chars[0] = (char) (chars[0] ^ 0x5D);
        }
        return chars;
    }

    private static String decryptString(int key, char[] chars) {
        int length = chars.length;
        int i = 0;
        while (length > i) {
            char c = chars[i];
            // Each char is XORed with the key XORed with a value that cycles every 7 positions,
            // and the array is changed in place. For example, with key 100 at i = 8, 8 % 7 = 1
            // selects 0x1C, and 100 ^ 28 = 120 is the mask.
            chars[i] = (char) (c ^ (key ^ (switch (i % 7) {
                case 0 -> '\u001b';
                case 1 -> '\u001c';
                case 2 -> '\u0012';
                case 3 -> '<';
                case 4 -> 'q';
                case 5 -> 'm';
                default -> ']';
            })));
            ++i;
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
