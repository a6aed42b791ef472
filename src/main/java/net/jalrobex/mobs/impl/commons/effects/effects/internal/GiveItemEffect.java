/*
 * Creates an item from its material name and a quantity. Effects aimed at an entity put the item
 * into a player's inventory, and effects aimed at a location drop it on the ground there. Both
 * overloads read the material from the first argument and take an optional amount from the second.
 * The constructor passes three strings from the static decodedStrings array to AdvancedEffect and
 * registers an argument type with the base class.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class GiveItemEffect extends AdvancedEffect {

    public GiveItemEffect(JavaPlugin plugin) {
        super(plugin, decodedStrings[2], decodedStrings[1], decodedStrings[0]);
        super.addArgument(0, Integer.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity target, String[] args) {
        // The amount starts at 1 and is replaced only when a second argument exists. The fallback
        // passed to parseInt is also 1.
        int amount = 1;
        if (args.length > 1) {
            amount = ASManager.parseInt(args[1], 1);
        }
        // ASManager builds the ItemStack from the first argument. The third parameter is always 0
        // here.
        ItemStack item = ASManager.matchMaterial(args[0], amount, 0);
        // The target must be a Player. Any other LivingEntity makes the cast throw
        // ClassCastException.
        ASManager.giveItem((Player) target, item);
        return true;
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location location, String[] args) {
        int amount = 1;
        if (args.length > 1) {
            amount = ASManager.parseInt(args[1], 1);
        }
        ItemStack item = ASManager.matchMaterial(args[0], amount, 0);
        // dropItem spawns the item entity at the exact location. The world is taken from the
        // location itself.
        location.getWorld().dropItem(location, item);
        return true;
        }

    /**
     * Filled once by the static block below before the constructor reads it. The entries are
     * handed to AdvancedEffect in the order 2, 1, 0.
     */
    private static final String[] decodedStrings;
    static {
        String[] strings = new String[3];
        int index = 0;
        String value = "";
        int valueSize = value.length();
        int charSize = 22;
        int position = -1;
        while (true) {
            position++;
            String extractedString = value.substring(position, position += charSize);
            char[] chars = extractedString.toCharArray();
            if (chars.length < 2)
                chars[0] ^= 0x2C;
            strings[index++] = decString(39, chars);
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
                case 0: i = 119;
                break;
                case 1: i = 48;
                break;
                case 2: i = 5;
                break;
                case 3: i = 10;
                break;
                case 4: i = 106;
                break;
                case 5: i = 113;
                break;
                default: i = 44;
                break;
            }
            crypChars[n] = (char)(crypChars[n] ^ s ^ i);
            n++;
        }
    }
}
