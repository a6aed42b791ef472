package net.jalrobex.mobs.handlers.drops;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.configuration.file.FileConfiguration;

public class DropsMap {
    private final String entityName;
    private ImmutableList<Drops> drops;
    private final boolean looting;
    private final boolean disableVanillaDrops;
    private final String exp;
    private FileConfiguration configuration;
    private static int state = 0;
    private static final String[] STRINGS;

    // Two encoded blobs, each split into length-prefixed parts and decoded with its own key
    static {
        String[] decoded = new String[8];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int partLength = '\u0006';
        int index = -1;
        int key = 116;
        boolean secondBlob = false;
        while (true) {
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
            blob = "";
            blobLength = blob.length();
            partLength = 3;
            index = -1;
            key = 43;
            secondBlob = true;
        }
        STRINGS = decoded;
    }

    public DropsMap(String entityName, FileConfiguration configuration) {
        this.entityName = entityName;
        this.configuration = configuration;
        int flag = computeMarker();
        this.looting = configuration.getBoolean(STRINGS[3]);
        this.disableVanillaDrops = configuration.getBoolean(STRINGS[5]);
        this.exp = configuration.getString(STRINGS[6]);
        loadDrops(configuration);
        if(flag == 0) {
            AdvancedEffect.b(new String[2]);
        }
    }

    public boolean isDisableVanillaDrops() {
        return disableVanillaDrops;
    }

    public boolean isLooting() {
        return looting;
    }

    public ImmutableList<Drops> getDrops() {
        return drops;
    }

    public String getEntityName() {
        return entityName;
    }

    private void loadDrops(FileConfiguration configuration) {
        int flag = getState();
        List<Drops> dropItems = new ArrayList<>();
        for (String s : configuration.getConfigurationSection(STRINGS[7]).getKeys(false)) {
            String basePath = STRINGS[0] + s;
            int chance = configuration.getInt(basePath + STRINGS[4], 100);
            List<Integer> levels = Arrays.stream(ASManager.getSlots(configuration.get(basePath + STRINGS[1]) + "")).boxed().collect(Collectors.toList());
            String command = configuration.getString(basePath + STRINGS[2]);
            dropItems.add(
                    Drops.builder()
                    .setChance(chance)
                            .setCommand(command).setLevels(levels).setPath(basePath).setMap(this)
            );
            if(flag != 0) return;

        }
        drops = ImmutableList.copyOf(dropItems);
    }

    public List<Drops> getDropsFor(int level) {
        return drops.stream().filter(i -> {
            return i.getLevels().contains(level) && ASManager.doChancesPass(i.getChance());
        }).collect(Collectors.toList());
    }

    public int getExp() {
        return ASManager.parseInt(exp);
    }

    public FileConfiguration getFile() {
        return configuration;
    }

    public static void setState(int state1) {
        state = state1;
    }

    public static int getState() {
        return state;
    }

    public static int computeMarker() {
        return getState() == 0 ? 49 : 0;
    }

    // Single-character inputs get an extra XOR before decoding
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7c;
        }
        return chars;
    }

    // XORs each character with the key combined with a 7-entry rotating table
    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch(index % 7) {
                case 0:
                    mask = 77;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 84;
                    break;
                case 3:
                    mask = 54;
                    break;
                case 4:
                    mask = 68;
                    break;
                case 5:
                    mask = 127;
                    break;
                default:
                    mask = 124;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
