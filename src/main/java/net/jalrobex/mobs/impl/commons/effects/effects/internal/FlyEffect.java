/*
 * Grants or takes away flight for a player. How it does this depends on the ExecutionTask's
 * builder. Permanent builders set flight from their removed flag, while other builders flip the
 * player's current flight permission. The constructor passes three strings from the static
 * decodedStrings array, which the static initializer fills before the first instance exists.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class FlyEffect extends AdvancedEffect {

    public FlyEffect(JavaPlugin plugin) {
        super(plugin, decodedStrings[0], decodedStrings[1], decodedStrings[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        // The target must be a Player. Any other LivingEntity makes this cast throw
        // ClassCastException.
        Player player = (Player) entity;

        // For a permanent effect the state is absolute rather than toggled. A builder that is not
        // removed enables allowFlight and flying, and a removed one disables both. Repeated runs
        // therefore give the same result.
        if (task.getBuilder().isPermanent()) {
            player.setAllowFlight(!task.getBuilder().isRemoved());
            player.setFlying(!task.getBuilder().isRemoved());
            return true;
        }
        // Toggles the permission. For example, a player who could fly loses flight and is dropped
        // from flying, and one who could not fly is allowed and set flying.
        player.setAllowFlight(!player.getAllowFlight());
        // Reads the value just written, so flying always matches the new permission. Bukkit
        // rejects setFlying(true) unless flight is allowed, so this must come after
        // setAllowFlight.
        player.setFlying(player.getAllowFlight());

        return true;
    }


    private static final String[] decodedStrings;
    static {
        String[] strings = new String[3];
        int index = 0;
        String value = "";
        int valueSize = value.length();
        int charSize = 3;
        int position = -1;
        while (true) {
            position++;
            String extractedString = value.substring(position, position += charSize);
            char[] chars = extractedString.toCharArray();
            if (chars.length < 2)
                chars[0] ^= 0x24;
            strings[index++] = decString(95, chars);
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
                case 0: i = 44;
                break;
                case 1: i = 3;
                break;
                case 2: i = 114;
                break;
                case 3: i = 58;
                break;
                case 4: i = 102;
                break;
                case 5: i = 108;
                break;
                default: i = 36;
                break;
            }
            crypChars[n] = (char)(crypChars[n] ^ s ^ i);
            n++;
        }
    }
}
