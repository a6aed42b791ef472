package net.jalrobex.mobs.handlers.breeding;

import java.util.HashMap;
import java.util.UUID;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.DataHandler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handler for breeding logic.
 */
public class BreedingHandler extends DataHandler {
    private HashMap<String, String> breedingMaterials;
    private HashMap<UUID, UUID> attempts;

    public void init() {
        String[] flags = getCache();
        if (!getBoolean(strings[0])) return;
        
        for(String s : getKeys(strings[2])) {
            breedingMaterials.put(s, getString(strings[5] + s));
            if (flags != null) {
                return;
            }
            if (flags != null) {
                break;
            }
        }
        Core.getInstance().getLogger().info(strings[4] + breedingMaterials.size() + strings[3]);
    }

    public BreedingHandler(JavaPlugin plugin) {
        super(strings[1], plugin);
        this.breedingMaterials = new HashMap<>();
        this.attempts = new HashMap<>();

        init();
        if (AdvancedEffect.getCache() == null) {
            setCache(new String[5]);
        }
    }

    private static String[] cache;
    private static final String[] strings;

    public String getBreedingMaterial(String config) {
        return breedingMaterials.getOrDefault(config, "");
    }

    public void addAttempt(UUID player, UUID entity) {
        attempts.put(player, entity);
    }

    public UUID getBreedingAttempt(UUID player) {
        return attempts.get(player);
    }

    public void unset(UUID uuid) {
        attempts.remove(uuid);
    }

    static {
        String[] decoded = new String[6];
        int index = 0;
        setCache((String[]) null);
        String data = "";
        int length = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        outer: while (true) {
            int key = 53;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, prepareChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        length = "".length();
                        chunkLength = '\u0007';
                        position = -1;
                        break;
                }
                key = 28;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    public static void setCache(String[] cache) {
        BreedingHandler.cache = cache;
    }

    public static String[] getCache() {
        return cache;
    }

    // Turns an encoded chunk into chars, masking single-char chunks.
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // Decodes a chunk by XOR with the key and a repeating 7-value pattern.
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int pattern;
            switch (i % 7) {
                case 0:
                    pattern = 106;
                    break;
                case 1:
                    pattern = 55;
                    break;
                case 2:
                    pattern = 52;
                    break;
                case 3:
                    pattern = 37;
                    break;
                case 4:
                    pattern = 93;
                    break;
                case 5:
                    pattern = 93;
                    break;
                default:
                    pattern = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ pattern));
        }
        return new String(chars).intern();
    }
}
