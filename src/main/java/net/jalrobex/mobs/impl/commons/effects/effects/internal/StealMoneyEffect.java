package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.economy.AdvancedEconomy;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class StealMoneyEffect extends AdvancedEffect {
    private static final String[] effectStrings;

    // Decodes the effect's strings from two sets of length-prefixed parts
    static {
        String[] decoded = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int partLength = '\u0005';
        int position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(encoded.substring(position, position + partLength), 10);
            if ((position += partLength) >= encodedLength) {
                break;
            }
            partLength = encoded.charAt(position);
        }
        encoded = "";
        encodedLength = "".length();
        partLength = '\'';
        position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(encoded.substring(position, position + partLength), 38);
            if ((position += partLength) >= encodedLength) {
                break;
            }
            partLength = encoded.charAt(position);
        }
        effectStrings = decoded;
    }

    public StealMoneyEffect(JavaPlugin javaPlugin) {
        super(javaPlugin, effectStrings[3], effectStrings[2], effectStrings[1]);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        int amount = ASManager.parseInt(args[0]);
        Player target = (Player)getOtherEntity(livingEntity, executionTask);
        Player player = (Player)livingEntity;
        AdvancedEconomy advancedEconomy = EffectsHandler.getEconomyHandler().getEcon(effectStrings[0]);
        int balance = (int)advancedEconomy.getBalance(target);
        if (balance == 0) {
            return false;
        }
        if (balance < amount) {
            advancedEconomy.chargeUser(target, balance);
            advancedEconomy.giveUser(player, balance);
            return true;
        }
        advancedEconomy.chargeUser(target, amount);
        advancedEconomy.giveUser(player, amount);
        return true;
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 46;
        }
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0: {
                    mask = (int)'\u0004';
                    break;
                }
                case 1: {
                    mask = (int)'R';
                    break;
                }
                case 2: {
                    mask = (int)'\\';
                    break;
                }
                case 3: {
                    mask = (int)':';
                    break;
                }
                case 4: {
                    mask = (int)'\u0007';
                    break;
                }
                case 5: {
                    mask = (int)'{';
                    break;
                }
                default: {
                    mask = (int)'.';
                }
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
