/*
 * Sets the task's drop settings to add to inventory and to break blocks, unless the block's
 * material is excluded. The constructor builds an immutable list of five banned material names
 * from the decoded table and flags the effect as a block effect. The entity overload ignores the
 * entity and redirects to the builder's block location, where the Location overload runs the
 * checks. A static initializer decodes two parts into a nine-entry table.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import com.google.common.collect.ImmutableList;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class TpDropsEffect extends AdvancedEffect {
    private final ImmutableList<String> bannedMaterials;

    public TpDropsEffect(JavaPlugin plugin) {
        super(plugin, decodedStrings[6], decodedStrings[3], decodedStrings[8]);
        // Names are matched case-insensitively against the block's Material name in executeEffect,
        // so their case does not matter.
        bannedMaterials = ImmutableList.<String>builder()
                .add(decodedStrings[1])
                .add(decodedStrings[0])
                .add(decodedStrings[7])
                .add(decodedStrings[4])
                .add(decodedStrings[5])
                .build();
        setBlockEffect(true);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] data) {
        // Uses the builder's block, not the entity's position, so the entity argument only selects
        // this overload.
        return this.executeEffect(task, task.getBuilder().getBlock().getLocation(), data);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location location, String[] data) {
        ItemStack itemStack = task.getBuilder().getItem();
        Block block = location.getBlock();
        // A silk-touch item on the one material in entry 2 leaves the settings alone; this name
        // check is case-sensitive, unlike the banned list.
        if (itemStack.getEnchantments().containsKey(Enchantment.SILK_TOUCH) && block.getType().name().equals(decodedStrings[2])) return true;
        // Banned materials also return early, so drop settings change only when neither check
        // matches.
        if (bannedMaterials.stream().anyMatch(m -> block.getType().name().equalsIgnoreCase(m))) return true;
        // Every path returns true, so the result does not show whether these settings were
        // changed.
        task.getBuilder().getDrops().getSettings().setAddToInventory(true);
        task.getBuilder().getDrops().getSettings().setBreakBlocks(true);
        return true;
    }
    private static final String[] decodedStrings;

    // Decodes the obfuscated string table from two parts with different keys; each chunk is prefixed by its length.
    static {
        // The nine slots must cover the chunks of both parts; an extra chunk would overflow the
        // array.
        String[] decoded = new String[9];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = 4;
        int position = -1;
        int key = 113;
        boolean lastPart = false;

        while (true) {
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            decoded[index++] = unscrambleString(key, unscrambleChars(chunk));
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }

            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 3;
            position = -1;
            key = 29;
            lastPart = true;
        }

        decodedStrings = decoded;
    }

    private static char[] unscrambleChars(String text) {
        char[] chars = text.toCharArray();
        // Only one-char chunks get the extra XOR with 120; longer ones are returned as split.
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 120);
        }

        return chars;
    }

    private static String unscrambleString(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 30;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 43;
                    break;
                case 3:
                    mask = 58;
                    break;
                case 4:
                    mask = 31;
                    break;
                case 5:
                    mask = 73;
                    break;
                default:
                    mask = 120;
            }

            // Index 7 wraps to case 0, so mask 30 repeats every seven chars.
            chars[index] = (char)(chars[index] ^ (key ^ mask));
        }

        return new String(chars).intern();
    }
}
