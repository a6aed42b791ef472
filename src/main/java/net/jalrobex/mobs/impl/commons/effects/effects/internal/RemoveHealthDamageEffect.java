package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.actions.handlers.DamageHandler;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class RemoveHealthDamageEffect extends AdvancedEffect {

    public RemoveHealthDamageEffect(JavaPlugin plugin) {
        super(plugin, effectNames[2], effectNames[1], effectNames[0]);
        addArgument(0, Integer.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask effectTask, LivingEntity target, String[] arguments) {
        DamageHandler damageHandler = effectTask.getDamageHandler();
        damageHandler.damage(target, getOtherEntity(target, effectTask), .01);
        damageHandler.damageIgnoringArmor(target, target, getOtherEntity(target, effectTask), ASManager.parseInt(arguments[0]));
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
            String part = decodeString(97, prepareChars(encoded.substring(position, position + partLength)));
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
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    private static String decodeString(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 106;
                    break;
                case 2:
                    mask = 47;
                    break;
                case 3:
                    mask = 112;
                    break;
                case 4:
                    mask = 115;
                    break;
                case 5:
                    mask = 92;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
