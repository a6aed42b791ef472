package net.jalrobex.mobs.handlers.upgrades;

import java.text.NumberFormat;
import java.util.HashMap;

public class UpgradeType {

    private final String upgradeName;
    private final HashMap<String, Object> upgrades;

    private final static String priceKey = decrypt(39, toCipherChars(""));

    /**
     * Creates a new UpgradeType
     * @param upgradeName The name of the upgrade
     */
    public UpgradeType(String upgradeName) {
        this.upgradeName = upgradeName;
        this.upgrades = new HashMap<>();
    }

    /**
     * Gets the price of the upgrade
     * @return the price of the upgrade
     */
    public int getPrice() {
        return (int) upgrades.get(priceKey);
    }

    /**
     * Gets the upgrade name
     * @return the upgrade name
     */
    public String getUpgradeName() {
        return upgradeName;
    }

    /**
     * Gets the upgrades map
     * @return the upgrades map
     */
    public HashMap<String, Object> getUpgrades() {
        return upgrades;
    }

    public String getPriceFormatted(int multiplier) {
        return NumberFormat.getInstance().format(multiplier * getPrice());
    }

    // XORs every char with the key and a mask picked by its position
    private static String decrypt(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 17;
                    break;
                case 3:
                    mask = 52;
                    break;
                case 4:
                    mask = 127;
                    break;
                case 5:
                    mask = 116;
                    break;
                default:
                    mask = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    private static char[] toCipherChars(String input) {
        char[] chars = input.toCharArray();
        if(chars.length < 2) {
            chars[0] ^= 4;
        }

        return chars;
    }
}
