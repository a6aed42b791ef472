package net.jalrobex.mobs.impl.utils.economy.local;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.economy.AdvancedEconomy;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class VaultEconomy implements AdvancedEconomy {

    private Economy econ;
    private static AdvancedEffect[] effectsHolder;
    public VaultEconomy() {
        setupEconomy();
    }

    private boolean setupEconomy() {
        if (Bukkit.getServer().getPluginManager().getPlugin(lookupNames[0]) == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

    @Override
    public void giveUser(Player p, int amount) {
        econ.depositPlayer(p, amount);
    }
    private static final String[] lookupNames;
    static {
        String[] strings = new String[2];
        int i = 0;
        String encoded = "";
        int encodedLength = "".length();
        setEffects(new AdvancedEffect[2]);

        // Each segment's length is stored in the char following the previous segment
        char interval = '\u0005';
        int startCh = -1;
        while (true) {
            startCh++;
            strings[i++] = decodeString(22, toDecodeChars(encoded.substring(startCh, startCh + interval)));
            if ((startCh += interval) >= encodedLength) {
                break;
            }
            interval = encoded.charAt(startCh);
        }
        lookupNames = strings;
    }

    @Override
    public String getName() {
        return lookupNames[1];
    }
   
	@Override
	public boolean chargeUser(Player p, double input) {
		return econ.withdrawPlayer(p, input).transactionSuccess();
	}

	@Override
	public double getBalance(Player p) {
        return econ.getBalance(p);
	}

    public static void setEffects(AdvancedEffect[] effectsHolder) {
        VaultEconomy.effectsHolder = effectsHolder;
    }

    public static AdvancedEffect[] getEffects() {
        return effectsHolder;
    }


    private static char[] toDecodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 0x6f;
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
                int num = i % 7;
                int mask;
                switch (num) {
                    case 0:
                        mask = 26;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 11;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 88;
                        break;
                    case 5:
                        mask = 113;
                        break;
                    default:
                        mask = 111;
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
