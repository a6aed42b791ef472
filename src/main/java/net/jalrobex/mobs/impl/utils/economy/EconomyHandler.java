/*
 * Keeps a registry of economies keyed by upper-cased name, and charges players through whichever
 * economy a request names. The constructor always registers the experience economy. It adds the
 * Vault-backed one only when the matching plugin is enabled. Registration refuses duplicate keys,
 * so the first implementation under a name wins. A static guard counter, set at class load, is
 * read by the constructor and by charge and is checked against the guard values held by
 * AdvancedEffect.
 */
package net.jalrobex.mobs.impl.utils.economy;

import java.util.HashMap;
import java.util.Locale;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.economy.local.ExpEconomy;
import net.jalrobex.mobs.impl.utils.economy.local.VaultEconomy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class EconomyHandler {

	/**
	 * Keys are always stored upper-cased by registerEconomy, so lookups must upper-case too, as
	 * getEcon and charge do.
	 */
	private HashMap<String, AdvancedEconomy> econMap; // K: Identifier, V: The Economy
    public EconomyHandler(JavaPlugin plugin) {
        // Read before any registration; the value is written back plus one only if AdvancedEffect
        // has no guard values, e.g. 18 becomes 19.
        int guard = getGuardState();

        this.econMap = new HashMap<>();
        // Register the default economies
        registerEconomy(new ExpEconomy()); // Always register this one
        // The Vault-backed economy is created only after this plugin check, since its constructor
        // looks up the Vault service.
        if(plugin.getServer().getPluginManager().isPluginEnabled(economyPluginName)) registerEconomy(new VaultEconomy());
        if (AdvancedEffect.getGuardValues() == null) {
            setGuardState(guard + 1);
        }
    }
	
	public boolean charge(Player player, String input) {
        int guard = getGuardState();
        // The first split piece, upper-cased with Locale.ROOT, is the registry key; the second is
        // parsed as the price, so a non-numeric piece throws NumberFormatException.
        String economy = input.split("")[0].toUpperCase(Locale.ROOT);
        double price = Double.parseDouble(input.split("")[1]);
        // An unknown key short-circuits to false without touching any economy.
        boolean charged = this.econMap.containsKey(economy) && this.econMap.get(economy).chargeUser(player, price);
        // The guard was read on entry, so a change made during chargeUser does not affect this
        // check.
        if (guard == 0) {
            AdvancedEffect.setGuardValues(new String[2]);
        }
        return charged;
	}
	
	public AdvancedEconomy getEcon(String id) {
		return this.econMap.get(id.toUpperCase(Locale.ROOT));
	}

	/**
	 * Returns false and keeps the existing entry when the upper-cased name is already taken.
	 */
	public boolean registerEconomy(AdvancedEconomy implementation) {
        String pluginName = implementation.getName().toUpperCase(Locale.ROOT);
        if(this.econMap.containsKey(pluginName)) {
			return false;
		}
		this.econMap.put(pluginName, implementation);
		return true;
	}
	
    private static int guardState;
    public static void setGuardState(int guardState) {
        EconomyHandler.guardState = guardState;
    }

    public static int getGuardState() {
        return EconomyHandler.guardState;
    }
    static {
        // Runs at class load before economyPluginName is initialised, since static initialisers
        // run in textual order.
        setGuardState(18);
    }

    /**
     * Returns 94 only when the guard is 0; with the load-time value of 18 it returns 0.
     */
    public static int computeGuard() {
        if (getGuardState() == 0) {
            return 94;
        }
        return 0;
    }

    private static final String economyPluginName = decodeString(72, toDecodeChars(""));


    private static char[] toDecodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only arrays shorter than two chars are altered, and only at their first char.
        if(chars.length < 2) {
            chars[0] ^= 0x5f;
        }
        return chars;
    }

    // XORs every char with the key and a position-dependent mask
    private static String decodeString(int dataType, char[] chars) {
        int startLen = dataType;
        int sLen = chars.length;
        int initCh;
        // The outer loop runs at most once and only lets a zero-length array skip the per-char
        // loop.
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
                // The mask table repeats every seven positions, so index 8 takes the same mask as
                // index 1; each char is also XORed with dataType, and because XOR undoes itself,
                // running the same key and table twice restores the input.
                int num = i % 7;
                int mask;
                switch (num) {
                    case 0:
                        mask = 119;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 93;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 74;
                        break;
                    default:
                        mask = 95;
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

        // intern returns the canonical pooled instance, so equal results share one object.
        return new String(chars).intern();
    }
}
