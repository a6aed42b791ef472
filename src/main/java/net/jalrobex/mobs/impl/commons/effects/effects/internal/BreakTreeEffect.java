/*
 * When the target block is a log, collects the tree it belongs to through BreakWholeTree. For each
 * other collected block, it adds one item of that block's own type to the builder's drops, then
 * turns on block breaking in the drop settings. The entity overload sends the builder's own block
 * location to the location overload, so both entry points share one path. Collected blocks that
 * carry a particular metadata key are dropped from the set and produce nothing, and so does the
 * starting block.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.Iterator;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.BreakWholeTree;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class BreakTreeEffect extends AdvancedEffect {

    public BreakTreeEffect(JavaPlugin plugin) {
        super(plugin, strings[1], strings[3], strings[2]);

        setBlockEffect(true);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        return executeEffect(task, task.getBuilder().getBlock().getLocation(), args);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location location, String[] args) {
        Block block = location.getBlock();
        // A target that is not a log returns true with the drops and settings left untouched.
        if (!ASManager.isLog(block.getType())) return true;

        BreakWholeTree wholeTree = new BreakWholeTree(block);

        for (Iterator<Block> iterator = wholeTree.get().iterator(); iterator.hasNext(); ) {
            Block curr = iterator.next();

            // The starting block is skipped, so this method adds no drop for it.
            if (curr.equals(block)) continue;

            if (curr.hasMetadata(strings[0])) {
                // The block is removed through the iterator, which allows removal during the loop
                // without a ConcurrentModificationException.
                iterator.remove();
                continue;
            }

            // The drop is one item of the block's material rather than Block.getDrops, so the tool
            // has no effect on it.
            task.getBuilder().getDrops().addDrops(curr, new ItemStack(curr.getType()));
        }

        // Breaking is enabled whenever the target is a log, even if no other block added a drop.
        task.getBuilder().getDrops().getSettings().setBreakBlocks(true);

        return true;
    }

private static final String[] strings;
// Decodes the class's string table
static
{
    // The table has four slots. The first block starts with chunk length 9 and key 23, and the
    // second starts with length 2 and key 25.
    String[] decryptedStrings = new String[4];
    int currentDecryptedStringIndex = 0;
    String encryptedString = "";
    int encryptedStringLength = encryptedString.length();
    int encryptedStringCharIterator = -1;
    char currentChunkLength = '\t';
    int key = 23;
    boolean lastPart = false;
    while(true)
    {
        encryptedStringCharIterator++;
        char[] charArray = encryptedString.substring(encryptedStringCharIterator, encryptedStringCharIterator+currentChunkLength).toCharArray();
        if(charArray.length<2)
            charArray[0] ^= '\024';

        for(int i=0,s=charArray.length; i<s; i++)
        {
            int keyChar;
            switch(i%7)
            {
                case 0: keyChar = 'C';  break;
                case 1: keyChar = '\\';  break;
                case 2: keyChar = '?';  break;
                case 3: keyChar = '1';  break;
                case 4: keyChar = 'p';  break;
                case 5: keyChar = 'n';  break;
                default: keyChar = '\024';  break;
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
        currentChunkLength = '\002';
        key = 25;
    }
    strings = decryptedStrings;
}
}
