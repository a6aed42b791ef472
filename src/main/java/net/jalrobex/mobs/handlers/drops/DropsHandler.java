/*
 * Loads each drop file from a subfolder of the plugin's data folder into a static map. Each file
 * is parsed as YAML, wrapped in a DropsMap and keyed by the part of its name before the first
 * separator match. The static initializer fills the string table for the folder name, file ending,
 * separator and warning text, then creates the map. Because the map is static, every DropsHandler
 * shares it. getDrops returns null for ids that were never loaded or whose file failed.
 */
package net.jalrobex.mobs.handlers.drops;

import java.io.File;
import java.util.HashMap;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class DropsHandler {
    private static HashMap<String, DropsMap> drops;
    private static final String[] STRINGS;

    // Two encoded blobs, each split into length-prefixed parts and decoded with its own key
    static {
        String[] decoded = new String[5];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int partLength = 'B';
        int index = -1;
        int key = 125;
        boolean secondBlob = false;
        while (true) {
            // This skips the length character read after the previous part; starting at -1 makes
            // the first part begin at index 0.
            index++;
            String part = blob.substring(index, index + partLength);
            decoded[count++] = decode(key, toChars(part));
            index += partLength;
            if (index < blobLength) {
                partLength = blob.charAt(index);
                continue;
            }
            if (secondBlob) {
                break;
            }
            // The second blob starts with part length 5 and key 30, and secondBlob ends the loop
            // once it is used up.
            blob = "";
            blobLength = blob.length();
            partLength = 5;
            index = -1;
            key = 30;
            secondBlob = true;
        }
        STRINGS = decoded;
        drops = new HashMap<>();
    }

    public DropsHandler(JavaPlugin plugin) {
        loadDrops(plugin);
    }

    public DropsMap getDrops(String n) {
        return drops.getOrDefault(n, null);
    }

    private void loadDrops(JavaPlugin plugin) {
        int flag = DropsMap.computeMarker();
        File folder = new File(plugin.getDataFolder(), STRINGS[3]);
        // The folder must exist as a directory, because listFiles returns null otherwise and the
        // loop throws.
        for (File f : folder.listFiles()) {
            // With flag 49 (state 0), files without the expected ending are skipped; with flag 0
            // nothing is skipped, but the loop returns after the first file.
            if (!f.getName().endsWith(STRINGS[4]) && flag != 0) continue;
            // String.split takes a regular expression, and element 0 is the id.
            String id = f.getName().split(STRINGS[1])[0];
            try {
                drops.put(id, new DropsMap(id, YamlConfiguration.loadConfiguration(f)));
            } catch (Exception exception) {
                plugin.getLogger().warning(STRINGS[2] + id + STRINGS[0]);
                exception.printStackTrace();
            }
            if(flag == 0) return;
        }
    }

    // Single-character inputs get an extra XOR before decoding
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    // XORs each character with the key combined with a 7-entry rotating table
    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch(index % 7) {
                case 0:
                    mask = 53;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 126;
                    break;
                case 3:
                    mask = 91;
                    break;
                case 4:
                    mask = 72;
                    break;
                case 5:
                    mask = 109;
                    break;
                default:
                    mask = 11;
            }
            // For key 125 at index 0, the character is XORed with 125 ^ 53 = 72.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
