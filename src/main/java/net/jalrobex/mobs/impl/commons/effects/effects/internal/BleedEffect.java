/*
 * Schedules a repeating task on a living entity. Each run plays a particle effect and a
 * redstone-block step sound at the entity's location, until a repeat count is reached or the
 * entity dies. The arguments give a strength, a repeat count (default 5) and a tick interval
 * (default 20); the interval is used as both the first delay and the period. The outer class and
 * the anonymous runnable each decode their own static string table. Inside the runnable, its own
 * decodedNames, prepareChars and decodeString hide the outer ones, so run reads the inner table.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Bukkit;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class BleedEffect extends AdvancedEffect {
    private static final String[] decodedNames;

    public BleedEffect(JavaPlugin plugin) {
        // The constructor passes table slots 1, 2 and 0, in that order.
        super(plugin, decodedNames[1], decodedNames[2], decodedNames[0]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, final LivingEntity target, String[] args) {
        double strength = 1.0;
        if (args.length >= 1) {
            // Unlike the other arguments, this uses Double.parseDouble, which throws
            // NumberFormatException on non-numeric text.
            strength = Double.parseDouble(args[0]);
        }

        // Sets how many runs happen before the task cancels itself.
        final int time = args.length >= 2 ? ASManager.parseInt(args[1]) : 5;

        // Measured in server ticks, since runTaskTimer takes both its delay and its period in
        // ticks.
        int delay = 20;
        if (args.length >= 3) {
            delay = ASManager.parseInt(args[2]);
        }

        (new BukkitRunnable() {
            private int loop;
            private final long lastDeath;
            private static final String[] decodedNames;

            {
                this.loop = 0;
                // Records the target's tick count at scheduling time; run stops if the count is
                // later below this value.
                lastDeath = target.getTicksLived();
            }

            public void run() {
                if (!target.isDead() && target.getTicksLived() >= lastDeath) {
                    Location location = target.getLocation();
                    // Chooses between two inner-table entries by whether the server version string
                    // contains entry 0.
                    ASManager.playEffect(Bukkit.getVersion().contains(decodedNames[0]) ? decodedNames[1] : decodedNames[2], 0, 10, location);
                    // Location.add changes location in place. The particles above used the
                    // unshifted point, and the sound plays 0.8 blocks higher.
                    location.getWorld().playEffect(location.add(0.0, 0.8, 0.0), Effect.STEP_SOUND, Material.REDSTONE_BLOCK);
                    ++loop;
                    // With time 5 and delay 20, runs fall at ticks 20, 40, 60, 80 and 100, and the
                    // task cancels after the fifth. A time of 0 or less still allows one run.
                    if (loop >= time) {
                        cancel();
                    }

                } else {
                    cancel();
                }
            }

            // Decodes the packed string table; every further segment is preceded by its length.
            static {
                String[] names = new String[3];
                int count = 0;
                String packed = "";
                int length = packed.length();
                // The first inner segment is 3 characters long; each later segment's length comes
                // from the character that precedes it.
                char segmentLength = 3;
                int index = -1;

                while (true) {
                    index++;
                    // The inner table uses key 'S' and its own mask cycle, separate from the outer
                    // decoder.
                    names[count++] = decodeString('S', prepareChars(packed.substring(index, index + segmentLength)));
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
                    chars[0] ^= 37;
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
                            mask = 45;
                            break;
                        case 1:
                            mask = 116;
                            break;
                        case 2:
                            mask = 73;
                            break;
                        case 3:
                            mask = 4;
                            break;
                        case 4:
                            mask = 102;
                            break;
                        case 5:
                            mask = 79;
                            break;
                        default:
                            mask = 37;
                    }

                    pCharacters[i] = (char)(current ^ pKey ^ mask);
                }
                return (new String(pCharacters)).intern();
            }
        }).runTaskTimer(EffectsHandler.getInstance(), delay, delay);
        return true;
    }

    // Decodes the packed string table; every further segment is preceded by its length.
    static {
        String[] names = new String[3];
        int count = 0;
        String packed = "";
        int length = packed.length();
        // The char '\n' has the value 10, so the first outer segment is ten characters long.
        char segmentLength = '\n';
        int index = -1;

        while (true) {
            index++;
            names[count++] = decodeString('W', prepareChars(packed.substring(index, index + segmentLength)));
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
            chars[0] ^= 49;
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
                    mask = 98;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 8;
                    break;
                case 3:
                    mask = 88;
                    break;
                case 4:
                    mask = 23;
                    break;
                case 5:
                    mask = 40;
                    break;
                default:
                    mask = 49;
            }
            pCharacters[i] = (char)(current ^ pKey ^ mask);
        }
        return (new String(pCharacters)).intern();
    }
}
