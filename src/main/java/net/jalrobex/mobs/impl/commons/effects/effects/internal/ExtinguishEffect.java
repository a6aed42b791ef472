/*
 * Puts out fire on the target entity by setting its fire ticks to zero one server tick after the
 * effect runs. The constructor hands three strings from the static decodedStrings array to
 * AdvancedEffect. The static initializer fills that array once, before any instance can be built.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.SchedulerUtils;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class ExtinguishEffect extends AdvancedEffect {
    public ExtinguishEffect(JavaPlugin plugin) {
        // The three registration strings are passed in the order 2, 0, 1. Each effect class in
        // this package uses its own order.
        super(plugin, decodedStrings[2], decodedStrings[0], decodedStrings[1]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        // The reset is scheduled one tick later rather than done at once. Fire set on the entity
        // during the rest of the current tick is therefore still cleared.
        SchedulerUtils.runTaskLater(() -> {entity.setFireTicks(0);}, 1L);
        // Reports success at scheduling time, whether or not the entity was burning.
        return true;
    }


    /**
     * Filled by the static block below and read only by the constructor.
     */
    private static final String[] decodedStrings;
    static {
        String[] strings = new String[3];
        int index = 0;
        String value = "";
        int valueSize = value.length();
        int charSize = 20;
        int position = -1;
        while (true) {
            position++;
            String extractedString = value.substring(position, position += charSize);
            char[] chars = extractedString.toCharArray();
            if (chars.length < 2)
                chars[0] ^= 0x3B;
            strings[index++] = decString(18, chars);
            if (position >= valueSize)
                break;
            charSize = value.charAt(position);
        }
        decodedStrings = strings;
    }
    private static String decString(int i, char[] chars) {
        int length = chars.length;
        int s = i;
        int n = 0;
        while (true) {
            int k = length;
            char[] crypChars = chars;
            int crypKey = s;
            length = k;
            if (k <= n)
                return new String(chars).intern();
            switch (n % 7) {
                case 0: i = 29;
                break;
                case 1: i = 14;
                break;
                case 2: i = 99;
                break;
                case 3: i = 96;
                break;
                case 4: i = 11;
                break;
                case 5: i = 60;
                break;
                default: i = 59;
                break;
            }
            crypChars[n] = (char)(crypChars[n] ^ s ^ i);
            n++;
        }
    }
}
