package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class SetAirEffect extends AdvancedEffect {
    private static final String[] setAirStrings;

    public SetAirEffect(JavaPlugin plugin) {
        super(plugin, setAirStrings[0], setAirStrings[1], setAirStrings[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] arguments) {
        entity.setRemainingAir(Math.min(entity.getMaximumAir(), ASManager.parseInt(arguments[0])));
        return true;
    }

    static {
        String[] strings = new String[3];
        int index = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        // every chunk after the first is preceded by a character holding its length
        while (true) {
            offset++;
            String decoded = SetAirEffect.decryptString(118, SetAirEffect.stringToChars(packed.substring(offset, offset + chunkLength)));
            strings[index++] = decoded;
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        setAirStrings = strings;
    }

    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 105);
        }
        return chars;
    }

    private static String decryptString(int key, char[] chars) {
        int length = chars.length;
        int i = 0;
        while (length > i) {
            char c = chars[i];
            chars[i] = (char) (c ^ (key ^ (switch (i % 7) {
                case 0 -> '\u0012';
                case 1 -> 'S';
                case 2 -> '#';
                case 3 -> ';';
                case 4 -> 'i';
                case 5 -> 'r';
                default -> 'i';
            })));
            ++i;
        }
        return new String(chars).intern();
    }
}
