package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Material;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class TakeAwayEffect extends AdvancedEffect {
    private static final String[] effectStrings;

    // Decodes the effect's strings from length-prefixed parts
    static {
        String encoded = "";
        int encodedLength = "".length();
        String[] decoded = new String[3];
        int count = 0;
        int partLength = '\t';
        int position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(encoded.substring(position, position + partLength), 100);
            if ((position += partLength) >= encodedLength) {
                break;
            }
            partLength = encoded.charAt(position);
        }
        effectStrings = decoded;
    }

    public TakeAwayEffect(JavaPlugin javaPlugin) {
        super(javaPlugin, effectStrings[0], effectStrings[2], effectStrings[1]);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        Material material = ASManager.getItemFromBlock(ASManager.matchMaterial(args[0], 1, 0).getType());
        int amount = 1;
        if (args.length >= 2) {
            amount = ASManager.parseInt(args[1]);
        }
        if (amount <= 0) {
            return true;
        }
        Player player = (Player)livingEntity;
        ASManager.removeItems(player.getInventory(), material, amount);
        player.updateInventory();
        return true;
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 114;
        }
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0: {
                    mask = (int)'A';
                    break;
                }
                case 1: {
                    mask = (int)'\u0006';
                    break;
                }
                case 2: {
                    mask = (int)'-';
                    break;
                }
                case 3: {
                    mask = (int)'m';
                    break;
                }
                case 4: {
                    mask = (int)'u';
                    break;
                }
                case 5: {
                    mask = (int)'S';
                    break;
                }
                default: {
                    mask = (int)'r';
                }
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
