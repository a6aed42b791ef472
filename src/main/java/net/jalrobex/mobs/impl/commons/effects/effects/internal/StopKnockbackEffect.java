package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.SchedulerUtils;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class StopKnockbackEffect extends AdvancedEffect {
    private static final String[] effectStrings;

    // Decodes the effect's strings from length-prefixed parts
    static {
        String encoded = "";
        int encodedLength = "".length();
        String[] decoded = new String[3];
        int count = 0;
        int partLength = '\u0017';
        int position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(encoded.substring(position, position + partLength), 91);
            if ((position += partLength) >= encodedLength) {
                break;
            }
            partLength = encoded.charAt(position);
        }
        effectStrings = decoded;
    }

    public StopKnockbackEffect(JavaPlugin javaPlugin) {
        super(javaPlugin, effectStrings[1], effectStrings[0], effectStrings[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        SchedulerUtils.runTaskLater(() -> livingEntity.setVelocity(new Vector(0, 0, 0)));
        return true;
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 53;
        }
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0: {
                    mask = (int)'\u0013';
                    break;
                }
                case 1: {
                    mask = (int)'\u000f';
                    break;
                }
                case 2: {
                    mask = (int)'\u001d';
                    break;
                }
                case 3: {
                    mask = (int)'z';
                    break;
                }
                case 4: {
                    mask = (int)'\u0003';
                    break;
                }
                case 5: {
                    mask = (int)'s';
                    break;
                }
                default: {
                    mask = (int)'5';
                }
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
