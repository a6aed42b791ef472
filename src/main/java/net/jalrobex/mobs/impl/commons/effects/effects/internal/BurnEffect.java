/*
 * Sets a living entity on fire for the number of seconds given by its single integer argument,
 * converting seconds to ticks at 20 ticks per second.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class BurnEffect extends AdvancedEffect {

    public BurnEffect(JavaPlugin plugin) {
        super(plugin, strings[1], strings[2], strings[0]);

        // This declares the only argument: index 0, an Integer giving the burn time in seconds.
        addArgument(0, Integer.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        // Seconds become ticks at 20 per tick-second, so "5" gives 100 fire ticks. setFireTicks
        // replaces the current fire time rather than adding to it.
        entity.setFireTicks(ASManager.parseInt(args[0]) * 20);

        return true;
    }

private static final String[] strings;
// Decodes the class's string table
static
{
    // The table has three slots. Unlike the other effects, there is only one block: the loop stops
    // as soon as the index reaches the end of the string.
    String[] decryptedStrings = new String[3];
    int currentDecryptedStringIndex = 0;
    String encryptedString = "";
    int encryptedStringLength = encryptedString.length();
    int encryptedStringCharIterator = -1;
    char currentChunkLength = '\f';
    int key = 66;
    while(true)
    {
        encryptedStringCharIterator++;
        char[] charArray = encryptedString.substring(encryptedStringCharIterator, encryptedStringCharIterator+currentChunkLength).toCharArray();
        if(charArray.length<2)
            charArray[0] ^= '\035';

        for(int i=0,s=charArray.length; i<s; i++)
        {
            int keyChar;
            switch(i%7)
            {
                case 0: keyChar = '\030';  break;
                case 1: keyChar = '1';  break;
                case 2: keyChar = 'D';  break;
                case 3: keyChar = '\020';  break;
                case 4: keyChar = 'G';  break;
                case 5: keyChar = 'm';  break;
                default: keyChar = '\035';  break;
            }
            charArray[i] ^= key ^ keyChar;
        }

        decryptedStrings[currentDecryptedStringIndex++] = new String(charArray).intern();
        encryptedStringCharIterator += currentChunkLength;
        if(encryptedStringCharIterator>=encryptedStringLength)
            break;
        currentChunkLength = encryptedString.charAt(encryptedStringCharIterator);
    }
    strings = decryptedStrings;
}

}
