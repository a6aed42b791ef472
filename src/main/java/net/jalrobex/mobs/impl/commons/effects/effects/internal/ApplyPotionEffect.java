/*
 * Applies, refreshes or removes a potion effect on a living entity from text arguments: the
 * potion, its amplifier and an optional duration. If the task's builder marks the effect
 * permanent, the potion is removed or given the class-wide permanent length. Otherwise it is
 * applied only when a duration argument is present. The static fields mode and permanentLength are
 * shared by all instances, and any constructor call may change permanentLength for the whole
 * class.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.Objects;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.PotionEffectMatcher;
import net.jalrobex.mobs.impl.utils.nbt.utils.MinecraftVersion;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class ApplyPotionEffect extends AdvancedEffect
{

    /**
     * The static initializer sets this to 56, so getModeCode returns 0 until setMode(0) is called.
     */
    private static int mode;
    /**
     * Stays -1 unless a constructor runs on a server that is not newer than MC1_19_R3; that
     * switches it to Integer.MAX_VALUE for every instance.
     */
    private static int permanentLength = -1;
    private static final String[] decodedNames;

    public ApplyPotionEffect(JavaPlugin plugin) {
        super(plugin, decodedNames[1], decodedNames[0], decodedNames[2]);

        if (!MinecraftVersion.isNewerThan(MinecraftVersion.MC1_19_R3))
            permanentLength = Integer.MAX_VALUE;
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        // Requires at least two arguments, because args[0] and args[1] are read without a length
        // check.
        PotionEffectType potion = PotionEffectMatcher.matchPotion(args[0]);
        int amplifier = ASManager.parseInt(args[1]);


        // Handle potions which last indefinitely.
        if (task.getBuilder().isPermanent()) {
            // If the builder signals removal, remove the potion.
            if (task.getBuilder().isRemoved()) {
                entity.removePotionEffect(potion);

            } else {
                // Do not re-apply the potion-effect if it is already applied. Otherwise, refresh it to
                // make it indefinite.
                if (!entity.hasPotionEffect(potion) || !ASManager.hasPotionEffect(entity, potion, amplifier)) {
                    entity.addPotionEffect(new PotionEffect(potion, permanentLength, amplifier, true, false));
                }
            }
            return true;
        }


        // With only two arguments and no permanent flag, nothing is applied, but the method still
        // returns true.
        if (args.length > 2) {
            int duration = ASManager.parseInt(args[2]);

            // Do not re-apply if the entity has the potion and it had a longer duration.
            if (!entity.hasPotionEffect(potion) && !ASManager.hasPotionEffect(entity, potion, amplifier)
                    || Objects.requireNonNull(entity.getPotionEffect(potion)).getDuration() <= duration) {
                entity.addPotionEffect(new PotionEffect(potion, duration, amplifier));
            }
        }

        return true;
    }

    public static int getPermanentLength() {
        return permanentLength;
    }

    public static void setMode(int mode) {
        ApplyPotionEffect.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    public static int getModeCode() {
        if (ApplyPotionEffect.getMode() == 0) {
            // The char 'B' is returned as its code, 66.
            return 'B';
        }
        return 0;
    }

    // Decodes the packed string table; every further segment is preceded by its length.
    static {
        String[] names = new String[3];
        int count = 0;
        String packed = "";
        int length = packed.length();
        char segmentLength = 17;
        int index = -1;

        // This runs before decoding, so mode is 56 as soon as the class is initialized.
        ApplyPotionEffect.setMode(56);
        while (true) {
            index++;
            // Each segment is decoded with key 64 and stored in the next free slot.
            names[count++] = decodeString(64, prepareChars(packed.substring(index, index + segmentLength)));
            if ((index += segmentLength) >= length) {
                break;
            }
            segmentLength = packed.charAt(index);
        }

        decodedNames = names;
    }

    private static char[] prepareChars(String pStr) {
        char[] chars = pStr.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 2;
        }
        return chars;
    }

    private static String decodeString(int pKey, char[] pCharacters) {
        int length = pCharacters.length;

        for (int i = 0; length > i; ++i) {
            char current = pCharacters[i];
            byte mask;
            switch(i % 7) {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 82;
                    break;
                case 4:
                    mask = 49;
                    break;
                case 5:
                    mask = 113;
                    break;
                default:
                    mask = 2;
            }
            pCharacters[i] = (char)(current ^ pKey ^ mask);
        }
        return (new String(pCharacters)).intern();
    }
}
