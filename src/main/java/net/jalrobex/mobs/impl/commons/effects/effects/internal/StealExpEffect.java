/*
 * Moves experience points from another player to the acting player, never taking more than the
 * other player holds. The amount comes from the first argument, and ExperienceManager wrappers
 * read and write each player's total. Like its sibling effects, the class rebuilds a three-entry
 * string table from a packed form at load time and passes it to the AdvancedEffect constructor.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.ExperienceManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class StealExpEffect extends AdvancedEffect {
    private static final String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\t';
        int position = -1;
        while (true) {
            position++;
            decoded[index++] = decode(59, toCharArray(encoded.substring(position, position + chunkLength)));
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        strings = decoded;
    }

    public StealExpEffect(JavaPlugin plugin) {
        super(plugin, strings[0], strings[2], strings[1]);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        // args must hold at least one element; how the text becomes a number is left to
        // ASManager.parseInt.
        int amount = ASManager.parseInt(args[0]);
        // Both this entity and the one getOtherEntity picks must be players, because each is cast
        // to Player without a check.
        Player victim = (Player)this.getOtherEntity(livingEntity, executionTask);
        Player player = (Player)livingEntity;
        ExperienceManager victimExperience = new ExperienceManager(victim);
        // The cap works only from above: if the victim has 30 points and the amount is 50, the
        // amount becomes 30, the player gains 30 and the victim ends at 0.
        if (victimExperience.getTotalExperience() < amount) {
            amount = victimExperience.getTotalExperience();
        }
        ExperienceManager playerExperience = new ExperienceManager(player);
        // The player is credited before the victim is debited, and the victim's total is read
        // again for the debit, giving 30 - 30 = 0 in the example.
        playerExperience.setTotalExperience(playerExperience.getTotalExperience() + amount);
        victimExperience.setTotalExperience(victimExperience.getTotalExperience() - amount);
        return true;
    }

    private static char[] toCharArray(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 10;
                    break;
                case 2:
                    mask = 47;
                    break;
                case 3:
                    mask = 47;
                    break;
                case 4:
                    mask = 112;
                    break;
                case 5:
                    mask = 86;
                    break;
                default:
                    mask = 62;
                    break;
            }
            // Key 59 with mask 122 at index 0 gives a combined mask of 59 ^ 122 = 65.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
