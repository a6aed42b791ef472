package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class SubtitleEffect extends AdvancedEffect {
    private static final String[] effectStrings;

    // Decodes the effect's strings from two sets of length-prefixed parts
    static {
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int partLength = '\u0013';
        int position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(encoded.substring(position, position + partLength), 39);
            if ((position += partLength) >= encodedLength) {
                break;
            }
            partLength = encoded.charAt(position);
        }
        encoded = "";
        encodedLength = "".length();
        partLength = '\u0002';
        position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(encoded.substring(position, position + partLength), 76);
            if ((position += partLength) >= encodedLength) {
                break;
            }
            partLength = encoded.charAt(position);
        }
        effectStrings = decoded;
    }

    public SubtitleEffect(JavaPlugin javaPlugin) {
        super(javaPlugin, effectStrings[1], effectStrings[3], effectStrings[2]);
        addArgument(0, String.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        String message = Text.modify(String.join("", args));
        Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), effectStrings[5] + livingEntity.getName() + effectStrings[0] + message + effectStrings[4]);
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
                    mask = (int)'|';
                    break;
                }
                case 1: {
                    mask = (int)'\r';
                    break;
                }
                case 2: {
                    mask = (int)'\f';
                    break;
                }
                case 3: {
                    mask = (int)'H';
                    break;
                }
                case 4: {
                    mask = (int)'p';
                    break;
                }
                case 5: {
                    mask = (int)'h';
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
