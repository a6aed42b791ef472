package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class RemoveHealthEffect extends AdvancedEffect {

    public RemoveHealthEffect(JavaPlugin plugin) {
        super(plugin, effectNames[1], effectNames[2], effectNames[0]);
        addArgument(0, Integer.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask effectTask, LivingEntity target, String[] arguments) {
        effectTask.getDamageHandler().damageIgnoringArmor(target, target, getOtherEntity(target, effectTask), ASManager.parseInt(arguments[0]));
        return true;
    }

    private static final String[] effectNames;

    // Decodes the packed effect name strings; each part's length is stored before it.
    static {
        String[] names = new String[3];
        int index = 0;
        String encoded = "";
        int length = ""
                .length();
        char partLength = '\u000b';
        int position = -1;
        while (true) {
            position++;
            String part = decodeString(49, prepareChars(encoded.substring(position, position + partLength)));
            names[index++] = part;
            if ((position += partLength) >= length) {
                break;
            }
            partLength = encoded.charAt(position);
        }
        effectNames = names;
    }

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x75;
        }
        return chars;
    }

    private static String decodeString(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 120;
                    break;
                case 4:
                    mask = 22;
                    break;
                case 5:
                    mask = 109;
                    break;
                default:
                    mask = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
