/*
 * Records a targeted block's drops in the task builder's drop collection, but only after the block
 * passes three filters: a fixed list of banned material names, then the ability's optional
 * whitelist, then its optional blacklist. The method never breaks the block itself. It sets the
 * builder's item as the tool, adds the drops that tool would yield, and turns on block breaking in
 * the drop settings. The entity overload does nothing. Every path returns true, so a filtered
 * block is skipped without any failure being reported.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import com.google.common.collect.ImmutableList;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class BreakBlockEffect extends AdvancedEffect {
    /**
     * This list is filled once in the constructor from six table entries. Entries are compared
     * against the block's Material name through ASManager.contains.
     */
    private ImmutableList<String> bannedMaterials;

    public BreakBlockEffect(JavaPlugin plugin) {
        super(plugin, strings[2], strings[6], strings[5]);

        bannedMaterials = ImmutableList.<String>builder()
                .add(
                        strings[3],
                        strings[8],
                        strings[0],
                        strings[7],
                        strings[1],
                        strings[4]
                ).build();

        setBlockEffect(true);

        // exempt from anticheat
        setExemptFromAC(true);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        // Nothing is done for an entity target. Only the location overload acts.
        return true;
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location location, String[] args) {
        // The filters below compare this enum constant name, not the Material itself.
        String name = location.getBlock().getType().name();

        // Banned materials
        if (ASManager.contains(name, bannedMaterials)) return true;

        // Whitelist
        if (task.getAbility().getWhitelist() != null && !task.getAbility().getWhitelist().isEmpty()) {
            // The whitelist applies only when it is non-null and non-empty. An empty whitelist
            // lets every material through.
            if (!ASManager.contains(name, task.getAbility().getWhitelist())) {
                return true;
            }
        }

        // Blacklist
        if (task.getAbility().getBlacklist() != null && !task.getAbility().getBlacklist().isEmpty()) {
            // The blacklist is checked after the whitelist, so a material must be absent from it
            // as well as allowed by the whitelist.
            if (ASManager.contains(name, task.getAbility().getBlacklist())) {
                return true;
            }
        }

        // The tool is set before the drops are computed, so the settings and the drop list use the
        // same item.
        task.getBuilder().getDrops().getSettings().setTool(task.getBuilder().getItem());

        // A block that is already recorded is skipped. This keeps its drops from being added twice
        // when several targets resolve to the same block.
        if (task.getBuilder().getDrops().getAllBlocks().contains(location.getBlock())) return true;

        task.getBuilder().getDrops().getSettings().setBreakBlocks(true);
        // Block.getDrops(item) gives what the block would drop if broken with that item, so
        // tool-dependent drops follow the builder's item.
        task.getBuilder().getDrops().addDrops(location.getBlock(), location.getBlock().getDrops(task.getBuilder().getItem()));

        return true;
    }

private static final String[] strings;
// Decodes the class's string table
static
{
    // The table has nine slots. Decoding works as in the other effects but with its own chunk
    // lengths and keys, and the second block starts with length 5 and key 67.
    String[] decryptedStrings = new String[9];
    int currentDecryptedStringIndex = 0;
    String encryptedString = "";
    int encryptedStringLength = encryptedString.length();
    int encryptedStringCharIterator = -1;
    char currentChunkLength = '\004';
    int key = 16;
    boolean lastPart = false;
    while(true)
    {
        encryptedStringCharIterator++;
        char[] charArray = encryptedString.substring(encryptedStringCharIterator, encryptedStringCharIterator+currentChunkLength).toCharArray();
        if(charArray.length<2)
            charArray[0] ^= '\r';

        for(int i=0,s=charArray.length; i<s; i++)
        {
            int keyChar;
            switch(i%7)
            {
                case 0: keyChar = 'p';  break;
                case 1: keyChar = '&';  break;
                case 2: keyChar = 'x';  break;
                case 3: keyChar = 'S';  break;
                case 4: keyChar = '\007';  break;
                case 5: keyChar = ',';  break;
                default: keyChar = '\r';  break;
            }
            charArray[i] ^= key ^ keyChar;
        }

        decryptedStrings[currentDecryptedStringIndex++] = new String(charArray).intern();
        encryptedStringCharIterator += currentChunkLength;
        if(encryptedStringCharIterator<encryptedStringLength)
        {
            currentChunkLength = encryptedString.charAt(encryptedStringCharIterator);
            continue;
        }
        if(lastPart)
            break;
        // The second block is decoded with its own key
        lastPart = true;
        encryptedString = "";
        encryptedStringLength = encryptedString.length();
        encryptedStringCharIterator = -1;
        currentChunkLength = '\005';
        key = 67;
    }
    strings = decryptedStrings;
}

}
