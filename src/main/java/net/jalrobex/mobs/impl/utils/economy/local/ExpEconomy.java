/*
 * Treats a player's total experience points as a currency, reading and writing them through a new
 * ExperienceManager on each call. The registry name is built once at class load by the local
 * decodeString. The charge and give paths also touch guard values shared with VaultEconomy and
 * AdvancedEffect.
 */
package net.jalrobex.mobs.impl.utils.economy.local;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ExperienceManager;
import net.jalrobex.mobs.impl.utils.economy.AdvancedEconomy;

import org.bukkit.entity.Player;

public class ExpEconomy implements AdvancedEconomy {
    /**
     * Set once when the class loads; getName returns it, and EconomyHandler upper-cases it to form
     * the registry key.
     */
    private static final String economyName = decodeString(101, toDecodeChars(""));
	
    @Override
    public String getName() {
        return economyName;
    }

	@Override
	public boolean chargeUser(Player p, double amount) {
        // If VaultEconomy has not been loaded yet, this read loads it and runs its static block,
        // which stores a two-slot array before any decoding.
        AdvancedEffect[] effects = VaultEconomy.getEffects();
        ExperienceManager em = new ExperienceManager(p);
        // When the balance is too low, this returns false and leaves experience unchanged.
        if(em.getTotalExperience() < amount) return false;
        // The int cast truncates the difference toward zero, e.g. a total of 100 minus 2.5 stores
        // 97.
        em.setTotalExperience((int) (em.getTotalExperience() - amount));
        if(effects == null) {
            AdvancedEffect.setGuardValues(new String[2]);
        }
		return true;
	}

	@Override
	public double getBalance(Player p) {
        ExperienceManager em = new ExperienceManager(p);
		return em.getTotalExperience();
	}

	@Override
	public void giveUser(Player p, int amount) {
            ExperienceManager em = new ExperienceManager(p);
        em.setTotalExperience(em.getTotalExperience() + amount);
        // When AdvancedEffect has no guard values, the shared effects holder is replaced with a
        // one-slot array.
        if(AdvancedEffect.getGuardValues() == null) {
            VaultEconomy.setEffects(new AdvancedEffect[1]);
        }
		
	}


    private static char[] toDecodeChars(String s) {
        char[] chars = s.toCharArray();
        // Longer arrays pass through unchanged; shorter ones have only index 0 altered.
        if(chars.length < 2) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    // XORs every char with the key and a position-dependent mask
    private static String decodeString(int dataType, char[] chars) {
        int startLen = dataType;
        int sLen = chars.length;
        int initCh;
        while (true) {
            initCh = startLen;

            sLen = chars.length;
            if (sLen <= 0) {
                break;
            }
            int i = 0;

            while (true) {
                sLen = chars.length;
                if (sLen <= i) {
                    break;
                }
                // Uses the same cyclic scheme as the other economy classes with its own mask
                // table; position 7 wraps back to the index 0 mask.
                int num = i % 7;
                int mask;
                switch (num) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 59;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                char ch = chars[i];
                ch ^= mask;
                ch ^= initCh;
                chars[i] = ch;
                i++;
            }
            break;
        }

        return new String(chars).intern();
    }
}
