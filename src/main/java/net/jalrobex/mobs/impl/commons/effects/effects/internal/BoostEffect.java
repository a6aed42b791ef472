/*
 * Pushes a living entity one tick after the effect fires, either straight along the vertical axis
 * or along the horizontal part of the way it is facing, with the push scaled by a power argument.
 * Players who get pushed are added to a shared list of UUIDs. The fall-damage listener uses that
 * list to cancel the next fall damage such a player takes, and it removes the entry when it does.
 * Names, direction keywords and log messages all come from the string table that the static
 * initializer builds.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.MathUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class BoostEffect extends AdvancedEffect {
    /**
     * Holds players who were boosted and have not yet taken fall damage. The scheduler task adds
     * entries and onFall removes them, both on the main thread. Lookups are linear because this is
     * a list. The contains check before each add keeps duplicates out.
     */
    private final List<UUID> ignoreFall = new ArrayList<>();

    public BoostEffect(JavaPlugin plugin) {
        super(plugin, strings[2], strings[7], strings[4]);

        addArgument(0, Integer.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        // The push is applied one tick later, and the method returns true at once. A bad argument
        // or a rejected velocity is only logged inside the task, so the caller still sees success.
        Bukkit.getScheduler().runTaskLater(EffectsHandler.getInstance(), () -> {
            try {
                // With no arguments, the direction defaults to the keyword tested first below,
                // which gives an upward push, and the power defaults to 1. The result is a
                // velocity of (0, 0.1, 0).
                String direction = strings[5];
                double power = 1;
                if (args.length == 1) {
                    // A single argument is either the power or the direction
                    if (MathUtils.isDouble(args[0])) {
                        power = Double.parseDouble(args[0]);
                    } else {
                        direction = args[0];
                    }
                } else if (args.length != 0) {
                    direction = args[0];

                    if (!MathUtils.isDouble(args[1])) {
                        EffectsHandler.getInstance().getLogger().severe(
                                strings[9] + args[1]);
                        return;
                    }
                    // Clamping keeps the two-argument power between -20 and 20, so boost stays
                    // between -2 and 2. A negative power flips the push.
                    power = MathUtils.clamp(Double.parseDouble(args[1]), -20, 20);
                }

                // x and z drop the vertical part of the unit facing vector. A mob looking upward
                // therefore gets a shorter horizontal push. For example, power 10 gives boost 1,
                // and facing 45 degrees up gives a vector of about (0.707, 0.707, 0), so x is
                // about 0.707.
                Vector vec = entity.getLocation().getDirection().normalize();
                double boost = power / 10;
                double x = vec.getX() * boost;
                double z = vec.getZ() * boost;

                Vector velocity;

                // Locale.ROOT makes the case-insensitive keyword match the same under any default
                // locale.
                String upperDirection = direction.toUpperCase(Locale.ROOT);
                if (upperDirection.equals(strings[5])) {
                    velocity = new Vector(0, boost, 0);
                } else if (upperDirection.equals(strings[0])) {
                    velocity = new Vector(0, -boost, 0);
                } else if (upperDirection.equals(strings[6])) {
                    velocity = new Vector(x, 0, z);
                } else if (upperDirection.equals(strings[3])) {
                    velocity = new Vector(-x, 0, -z);
                } else {
                    // An unknown direction logs an error and exits before any velocity is set or
                    // the player is tracked.
                    EffectsHandler.getInstance().getLogger().severe(
                            strings[1]);
                    return;
                }

                if (ASManager.isExcessVelocity(velocity)) {
                    // An excessive velocity is rejected before setVelocity. The player is not
                    // added to ignoreFall in that case.
                    EffectsHandler.getInstance().getLogger().severe(
                            strings[8]);
                    return;
                }

                entity.setVelocity(velocity);

                // Only players are tracked, which matches the filter in onFall.
                if (entity.getType().equals(EntityType.PLAYER) && !ignoreFall.contains(entity.getUniqueId())) ignoreFall.add(entity.getUniqueId());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }, 1);

        return true;
    }

    /**
     * Prevent any fall damage
     * from occuring for 1
     * event if user lands (only if boosted forcefully)
     */
    @EventHandler
    public void onFall(EntityDamageEvent e) {
        // Damage to anything other than a player, or from any cause other than falling, passes
        // through unchanged.
        if (!e.getEntity().getType().equals(EntityType.PLAYER)) return;
        if (!e.getCause().equals(EntityDamageEvent.DamageCause.FALL)) return;
        UUID id = e.getEntity().getUniqueId();

        if (!ignoreFall.contains(id)) return;

        // One fall is forgiven per boost, and removing the entry right away means a later fall
        // hurts again. A boosted player who never takes fall damage keeps the entry.
        e.setCancelled(true);
        ignoreFall.remove(id);
    }

private static final String[] strings;
// Decodes the class's string table
static
{
    // There are ten slots, and each pass of the loop fills one of them in order.
    String[] decryptedStrings = new String[10];
    int currentDecryptedStringIndex = 0;
    String encryptedString = "";
    int encryptedStringLength = encryptedString.length();
    int encryptedStringCharIterator = -1;
    // The first chunk length is given here. Every later length is read from the character just
    // after the previous chunk.
    char currentChunkLength = '\004';
    int key = 85;
    boolean lastPart = false;
    while(true)
    {
        encryptedStringCharIterator++;
        char[] charArray = encryptedString.substring(encryptedStringCharIterator, encryptedStringCharIterator+currentChunkLength).toCharArray();
        // A one-character chunk is XORed once more, with the same value the key cycle uses at
        // position six.
        if(charArray.length<2)
            charArray[0] ^= '\036';

        for(int i=0,s=charArray.length; i<s; i++)
        {
            int keyChar;
            // The per-character key cycles through seven values by position and is combined with
            // the running key.
            switch(i%7)
            {
                case 0: keyChar = '!';  break;
                case 1: keyChar = 'b';  break;
                case 2: keyChar = '6';  break;
                case 3: keyChar = '\033';  break;
                case 4: keyChar = '6';  break;
                case 5: keyChar = '-';  break;
                default: keyChar = '\036';  break;
            }
            charArray[i] ^= key ^ keyChar;
        }

        decryptedStrings[currentDecryptedStringIndex++] = new String(charArray).intern();
        encryptedStringCharIterator += currentChunkLength;
        if(encryptedStringCharIterator<encryptedStringLength)
        {
            currentChunkLength = encryptedString.charAt(encryptedStringCharIterator);
            continue;
        }
        if(lastPart)
            break;
        // The second block is decoded with its own key
        lastPart = true;
        // When the first block is used up, the loop restarts on a second block with its own
        // starting chunk length and key. lastPart then stops the loop after that block.
        encryptedString = "";
        encryptedStringLength = encryptedString.length();
        encryptedStringCharIterator = -1;
        currentChunkLength = 'J';
        key = 27;
    }
    strings = decryptedStrings;
}

}
