package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class StealHealthEffect extends AdvancedEffect {
    private static final String[] effectStrings;

    // Decodes the effect's strings from length-prefixed parts
    static {
        String encoded = "";
        int encodedLength = "".length();
        String[] decoded = new String[3];
        int count = 0;
        int partLength = '\u000b';
        int position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(encoded.substring(position, position + partLength), 121);
            if ((position += partLength) >= encodedLength) {
                break;
            }
            partLength = encoded.charAt(position);
        }
        effectStrings = decoded;
    }

    public StealHealthEffect(JavaPlugin javaPlugin) {
        super(javaPlugin, effectStrings[1], effectStrings[2], effectStrings[0]);
        addArgument(0, Integer.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        LivingEntity otherEntity = getOtherEntity(livingEntity, executionTask);
        double amount = Double.parseDouble(args[0]);
        executionTask.getDamageHandler().damage(otherEntity, livingEntity, amount);
        executionTask.getDamageHandler().heal(livingEntity, amount);
        return true;
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 59;
        }
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0: {
                    mask = (int)'p';
                    break;
                }
                case 1: {
                    mask = (int)'A';
                    break;
                }
                case 2: {
                    mask = (int)'p';
                    break;
                }
                case 3: {
                    mask = (int)'\\';
                    break;
                }
                case 4: {
                    mask = (int)'7';
                    break;
                }
                case 5: {
                    mask = (int)'\u0002';
                    break;
                }
                default: {
                    mask = (int)';';
                }
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
