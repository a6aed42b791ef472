package net.jalrobex.mobs.impl.customMobs.utils;

import com.google.common.io.Files;

import java.io.File;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.EntityBaseFlag;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Color;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PetsConverter {

    private static final String[] strings;

    // Decodes the string table: every part is prefixed by its length and xored with a rolling key.
    static {
        String[] decoded = new String[71];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0010';
        int position = -1;
        outer:
        while (true) {
            int key = 116;
            position++;
            String part = encoded.substring(position, position + partLength);
            int stage = -1;
            while (true) {
                String value = decrypt(key, toChars(part));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += partLength) < encodedLength) {
                            partLength = encoded.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += partLength) < encodedLength) {
                            partLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        partLength = '\u0007';
                        position = -1;
                        break;
                }
                key = 84;
                position++;
                part = encoded.substring(position, position + partLength);
                stage = 0;
            }
        }
    }

    @SneakyThrows
    public static FileConfiguration convertFromMPet(File jarFile, File destinationFile) {
        String id = jarFile.getName().split(strings[34])[0];
        FileConfiguration newConfig = new YamlConfiguration();
        File tempFolder = Files.createTempDir();
        ASManager.unZip(jarFile, tempFolder);
        YamlConfiguration tempConfig = YamlConfiguration.loadConfiguration(new File(tempFolder, id + strings[42]));
        File folder = new File(tempFolder, strings[52]);
        File armorStandFolder = new File(tempFolder, strings[20]);
        double maxHitboxSize = 0.0;

        newConfig.set(strings[31] + EntityBaseFlag.SOUNDS.getName(), "");
        setIfPresent(strings[2], strings[31] + EntityBaseFlag.WALKINGSPEED.getName(), tempConfig, newConfig);
        setIfPresent(strings[32], strings[31] + EntityBaseFlag.MODELENGINE.getName(), tempConfig, newConfig);
        setIfPresent(strings[64], strings[31] + EntityBaseFlag.ANIMATIONSPEED.getName(), tempConfig, newConfig);
        setIfPresent(strings[30], strings[31] + EntityBaseFlag.ANIMATIONSMOOTHNESS.getName(), tempConfig, newConfig);
        setIfPresent(strings[41], strings[31] + EntityBaseFlag.DISPLAYITEM.getName(), tempConfig, newConfig);
        AdvancedEffect[] effects = SkullCreator.getEffects();
        setIfPresent(strings[9], strings[31] + EntityBaseFlag.PERMISSION.name().toLowerCase(Locale.ROOT), tempConfig, newConfig);
        HashMap<String, String> poseMappings = new HashMap<>();
        FileConfiguration poseConfig = YamlConfiguration.loadConfiguration(new File(tempFolder, strings[37]));
        for (String poseType : poseConfig.getKeys(false)) {
            StringBuilder poseMapping = new StringBuilder();
            String easingType = poseConfig.getString(poseType + strings[40]);
            // a set effect guard aborts the conversion
            if (effects != null) {
                throw new ClassCastException();
            }
            if (easingType == null) {
                continue;
            }
            if (easingType.equalsIgnoreCase(strings[5]) || easingType.equalsIgnoreCase(strings[55])) {
                poseMappings.put(poseType, poseConfig.getString(poseType + strings[33], poseConfig.getString(poseType + strings[38])));
                if (effects == null) continue;
            }
            poseMapping.append(strings[60]).append(easingType).append(" ");
            if (poseConfig.contains(poseType + strings[28]) || poseConfig.contains(poseType + strings[65])) {
                poseMapping.append(strings[19]).append(poseConfig.get(poseType + strings[28], poseConfig.get(poseType + strings[65]))).append(" ");
            }
            if (poseConfig.contains(poseType + strings[27])) {
                poseMapping.append(strings[13]).append(poseConfig.get(poseType + strings[27])).append(" ");
            }
            if (poseConfig.contains(poseType + strings[68])) {
                Color color = Color.fromRGB(poseConfig.getInt(poseType + strings[68]));
                poseMapping.append(strings[50]).append(color.getRed() + "" + color.getGreen() + "" + color.getBlue()).append(" ");
            }
            poseMappings.put(poseType, poseMapping.toString());
        }
        boolean readArmorStands = false;
        boolean stoppedByGuard = false;
        if (folder.isDirectory()) {
            File[] files = Objects.requireNonNull(folder.listFiles());
            for (File file : files) {
                FileConfiguration config = YamlConfiguration.loadConfiguration(file);
                String fileId = file.getName().split(strings[42])[0];
                setIfPresent(strings[4], strings[51] + fileId + strings[24], config, newConfig);
                setIfPresent(strings[11], strings[51] + fileId + strings[35], config, newConfig);
                boolean hasHitbox = config.contains(strings[61]);
                // a set effect guard stops here and lets the hitbox flag decide about the armor stands
                if (effects != null) {
                    readArmorStands = hasHitbox;
                    stoppedByGuard = true;
                    break;
                }
                if (hasHitbox) {
                    try {
                        Number hitboxShoulderWidth = (Number) setIfPresent(strings[53], strings[51] + fileId + strings[44], config, newConfig);
                        if (hitboxShoulderWidth != null && hitboxShoulderWidth.doubleValue() > maxHitboxSize) {
                            maxHitboxSize = hitboxShoulderWidth.doubleValue();
                        }
                        Number hitboxHeight = (Number) setIfPresent(strings[43], strings[51] + fileId + strings[44], config, newConfig);
                        if (hitboxHeight != null && hitboxHeight.doubleValue() > maxHitboxSize) {
                            maxHitboxSize = hitboxHeight.doubleValue();
                        }
                    } catch (Exception ignored) {
                    }
                    setIfPresent(strings[62], strings[51] + fileId + strings[0], config, newConfig);
                    setIfPresent(strings[14], strings[51] + fileId + strings[29], config, newConfig);
                }
                computeIfPresent(config.contains(strings[69]), () -> newConfig.set(strings[51] + fileId + strings[58], formatPoseCorrectly(config.getString(strings[69]))));

                computeIfPresent(config.contains(strings[10]), () -> newConfig.set(strings[51] + fileId + strings[21], formatPoseCorrectly(config.getString(strings[10]))));

                computeIfPresent(config.contains(strings[17]), () -> newConfig.set(strings[51] + fileId + strings[3], formatPoseCorrectly(config.getString(strings[17]))));

                computeIfPresent(config.contains(strings[23]), () -> newConfig.set(strings[51] + fileId + strings[22], formatPoseCorrectly(config.getString(strings[23]))));

                computeIfPresent(config.contains(strings[70]), () -> newConfig.set(strings[51] + fileId + strings[66], formatPoseCorrectly(config.getString(strings[70]))));

                computeIfPresent(config.contains(strings[46]), () -> newConfig.set(strings[51] + fileId + strings[67], formatPoseCorrectly(config.getString(strings[46]))));

                computeIfPresent(config.contains(strings[48]), () -> newConfig.set(strings[51] + fileId + strings[7], poseMappings.get(config.getString(strings[48]))));
                computeIfPresent(config.contains(strings[49]), () -> newConfig.set(strings[51] + fileId + strings[47], poseMappings.get(config.getString(strings[49]))));
                computeIfPresent(config.contains(strings[57]), () -> newConfig.set(strings[51] + fileId + strings[16], poseMappings.get(config.getString(strings[57]))));
                computeIfPresent(config.contains(strings[18]), () -> newConfig.set(strings[51] + fileId + strings[39], poseMappings.get(config.getString(strings[18]))));
                computeIfPresent(config.contains(strings[18]), () -> newConfig.set(strings[51] + fileId + strings[54], poseMappings.get(config.getString(strings[18]))));
                computeIfPresent(config.contains(strings[1]), () -> newConfig.set(strings[51] + fileId + strings[45], poseMappings.get(config.getString(strings[1]))));
                computeIfPresent(config.contains(strings[15]), () -> newConfig.set(strings[51] + fileId + strings[25], poseMappings.get(config.getString(strings[15]))));
            }
        }
        if (!stoppedByGuard) {
            readArmorStands = armorStandFolder.isDirectory();
        }
        if (readArmorStands) {
            int index = 1;
            File[] files = Objects.requireNonNull(armorStandFolder.listFiles());
            for (File file : files) {
                FileConfiguration config = YamlConfiguration.loadConfiguration(file);
                String armorStandPath = strings[8] + index + "";
                if (effects != null) {
                    return config;
                }
                for (String key : config.getKeys(false)) {
                    computeIfPresent(config.contains(key + strings[56]), () -> newConfig.set(armorStandPath + "" + key + strings[58], formatPoseCorrectly(config.getString(key + strings[56]))));

                    computeIfPresent(config.contains(key + strings[63]), () -> newConfig.set(armorStandPath + "" + key + strings[21], formatPoseCorrectly(config.getString(key + strings[63]))));

                    computeIfPresent(config.contains(key + strings[12]), () -> newConfig.set(armorStandPath + "" + key + strings[3], formatPoseCorrectly(config.getString(key + strings[12]))));

                    computeIfPresent(config.contains(key + strings[36]), () -> newConfig.set(armorStandPath + "" + key + strings[22], formatPoseCorrectly(config.getString(key + strings[36]))));

                    computeIfPresent(config.contains(key + strings[6]), () -> newConfig.set(armorStandPath + "" + key + strings[66], formatPoseCorrectly(config.getString(key + strings[6]))));

                    computeIfPresent(config.contains(key + strings[26]), () -> newConfig.set(armorStandPath + "" + key + strings[67], formatPoseCorrectly(config.getString(key + strings[26]))));
                }
                ++index;
            }
        }
        newConfig.set(strings[31] + EntityBaseFlag.NAMETAGHEIGHT.getName(), maxHitboxSize);
        try (Stream<Path> extracted = java.nio.file.Files.walk(tempFolder.toPath())) {
            extracted.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        return newConfig;
    }

    private static String formatPoseCorrectly(String s) {
        return s.replaceAll("", "").replaceAll(" ", "").replaceAll(strings[59], "").replaceAll("", "");
    }

    public static void computeIfPresent(boolean condition, Callback callback) {
        if (condition) callback.call();
    }

    private static Object setIfPresent(String oldPath, String newPath, FileConfiguration oldYaml, FileConfiguration newYaml) {
        if (oldYaml.contains(oldPath)) {
            newYaml.set(newPath, oldYaml.get(oldPath));
        }
        return oldYaml.get(oldPath);
    }

    private static char[] toChars(String part) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    private static String decrypt(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 18;
                    break;
                case 1:
                    mask = 50;
                    break;
                case 2:
                    mask = 66;
                    break;
                case 3:
                    mask = 25;
                    break;
                case 4:
                    mask = 60;
                    break;
                case 5:
                    mask = 6;
                    break;
                default:
                    mask = 44;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
