package net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.jalrobex.mobs.impl.customMobs.CustomEntityHandler;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.EntityBase;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.PartProperty;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.util.EulerAngle;

@SuppressWarnings("ALL")
public class AnimationCache {

    private ImmutableMap<Integer, ImmutableMap<String, PartProperty>> animationParts;
    private final int animationCount;
    private final int smoothness;
    private final EntityBase base;

    private final HashMap<Integer, AnimationSubStep> animationsByFrames;

    /**
     * Caches the animation frames of an entity and plans its steps
     * @param yml Entity configuration
     * @param base EntityBase
     */
    public AnimationCache(FileConfiguration yml, EntityBase base) {
        this.animationsByFrames = new HashMap<>();
        this.base = base;


        if (yml.contains(lookupStrings[8])) {
            cache(yml, base);

            animationCount = yml.getConfigurationSection(lookupStrings[8]).getKeys(false).size();
            smoothness = base.getAnimationFrequency();

            try {
                Bukkit.getScheduler().runTaskAsynchronously(CustomEntityHandler.getCustomEntityHandler().getPluginInstance(), () -> {
                    planSteps(yml, base);
                });
            } catch (Exception ex) {
                ASManager.getInstance().getLogger().severe(lookupStrings[9] + base.getName() + "");
                ex.printStackTrace();
            }
        } else {
            smoothness = -1;
            animationCount = 0;
        }
    }

    /**
     * Cache all frame by frame data for entity
     * @param yml Entity configuration
     * @param base EntityBase
     */
    private void cache(FileConfiguration yml, EntityBase base) {
        HashMap<Integer, ImmutableMap<String, PartProperty>> parts = new HashMap<>();
        // Control-flow marker provided by PartType
        String flowMarker = PartType.getFlowMarker();
        for(String frame : Objects.requireNonNull(yml.getConfigurationSection(lookupStrings[8])).getKeys(false)) {
            HashMap<String, PartProperty> hashMap = new HashMap<>();
            if (flowMarker != null) {
                return;
            }

            for(String partName : Objects.requireNonNull(yml.getConfigurationSection(lookupStrings[10] + frame)).getKeys(false)) {
                hashMap.put(partName, new PartProperty(partName, Objects.requireNonNull(yml.getConfigurationSection(lookupStrings[10] + frame + "" + partName)), base));
            }
            parts.put(Integer.parseInt(frame), ImmutableMap.copyOf(hashMap));
        }
        animationParts = ImmutableMap.copyOf(parts);
    }

    /**
     * Get PartProperty for a part on a given frame
     * @param partName Name of the part
     * @param frame Requested frame
     * @return PartProperty
     */
    public PartProperty getFrame(String partName, Integer frame) {
        PartProperty property = animationParts.getOrDefault(frame, ImmutableMap.of()).get(partName);
        String flowMarker = PartType.getFlowMarker();

        if (property == null) {

            for (int i = frame; i >= 1; i--) {
                property = animationParts.getOrDefault(i, ImmutableMap.of()).get(partName);
                if (property != null || flowMarker != null) break;
            }

            // If still no value
            if (property == null) {
                property = base.getPart(partName);
            }
        }
        if(property == null) {
            ASManager.getInstance().getLogger().warning(lookupStrings[11] + partName + lookupStrings[6] + frame + lookupStrings[1] + base.getName());
        }
        return property;
    }

    public int getStepCount() {
        return animationsByFrames.size();
    }

    public boolean isEnabled() {
        return smoothness != -1;
    }

    /**
     * Start planning the animation steps
     * @param yml Entity configuration
     * @param base EntityBase
     */
    private void planSteps(FileConfiguration yml, EntityBase base) {
        int sub = 1;
        int total = 0;
        String flowMarker = PartType.getFlowMarker();
        AtomicBoolean allReturnToOriginal = new AtomicBoolean(true);
        animationParts.forEach((frame, parts) -> parts.values().forEach(property -> {
            if(!property.shouldReturnToOriginalPose()) {
                allReturnToOriginal.set(false);
            }
        }));

        HashSet<String> movedThisFrame = new HashSet<>();
        HashMap<String, Integer> lastMovedAtFrame = new HashMap<>();

        int targetFrame = 0;
        Set<String> remainingParts = null;
        for(String frame : Objects.requireNonNull(yml.getConfigurationSection(lookupStrings[8])).getKeys(false)) {
            targetFrame = Integer.parseInt(frame);

            Set<String> frameParts = Objects.requireNonNull(yml.getConfigurationSection(lookupStrings[10] + targetFrame)).getKeys(false);
            if (flowMarker != null) {
                remainingParts = frameParts;
                break;
            }

            for(String partName : frameParts) {

                lastMovedAtFrame.remove(partName);

                String path = lookupStrings[10] + frame + "" + partName;
                movedThisFrame.add(partName);

                total = addNewStep(smoothness, total, partName, yml, path, sub, base, targetFrame - 1);

                if(targetFrame != animationCount) {
                    lastMovedAtFrame.put(partName, targetFrame);
                }
            }
            sub = sub + 1;
        }

        if (remainingParts == null) {
            remainingParts = Objects.requireNonNull(yml.getConfigurationSection(lookupStrings[5])).getKeys(false);
        }
        for(String partName : remainingParts) {
            if((!movedThisFrame.contains(partName) || lastMovedAtFrame.containsKey(partName)) && flowMarker == null) {
                continue;
            }

            String path = lookupStrings[4] + partName;
            total = addNewStep(smoothness, total, partName, yml, path, sub, base, targetFrame);
            if (flowMarker != null) {
                break;
            }
        }
    }

    /**
     * Add new steps
     * @param smoothness Animation Frequency
     * @param total Total added
     * @param partName Name of the part
     * @param yml Entity configuration
     * @param path Path of the part inside the configuration
     * @param sub Subframe; Increment every frame moved
     * @param base EntityBase
     * @param frame Frame relative to the part (might be different from the sub-frame if the entity doesn't ever get moved)
     * @return Total steps
     */
    private int addNewStep(int smoothness, int total, String partName, FileConfiguration yml, String path, int sub, EntityBase base, int frame) {
        String flowMarker = PartType.getFlowMarker();
        for(PartType partType : PartType.values()) {
            try {
                ConfigurationSection section = yml.getConfigurationSection(path);
                PartOffset offset = PartProperty.getOffset(partType, section, partName, base);
                if (flowMarker != null) {
                    return offset.isModified() ? 1 : 0;
                }
                if (!offset.isModified() || partType == PartType.BODY) {
                    continue;
                }

                PartOffset originalOffset;

                if(sub == 1) {
                    originalOffset = base.getPart(partName).getOffset(partType);
                    if (flowMarker != null) {
                        originalOffset = getFrame(partName, frame).getOffset(partType);
                    }
                } else {
                    originalOffset = getFrame(partName, frame).getOffset(partType);
                }

                EulerAngle[] angles = calculatePath(
                        originalOffset.getEuler(),
                        offset.getEuler(),
                        smoothness,
                        partName
                );

                for(int num = 0; num < angles.length; num++) {
                    int frameNumber = (sub-1)*smoothness + num;

                    try {
                        getSubStep(frameNumber).add(partName, partType, angles[num]);
                        total++;
                    } catch(Exception ex) {
                        throw ex;
                    }
                }
            } catch(Exception ex) {
                ASManager.getInstance().getLogger().severe(lookupStrings[9] + base.getName() + lookupStrings[3] + partName + lookupStrings[0]);
                ex.printStackTrace();
            }
        }
        return total;
    }

    /**
     * Get the animation sub-step at the given index, creating it if absent
     * @param num Which step
     * @return Animation step
     */
    public AnimationSubStep getSubStep(Integer num) {
        return animationsByFrames.computeIfAbsent(num, (key) -> {
            return new AnimationSubStep();
        });
    }

    private String debugEuler(EulerAngle angle) {
        return Math.toDegrees(angle.getX()) + "" + Math.toDegrees(angle.getY()) + "" + Math.toDegrees(angle.getZ());
    }

    /**
     * Get the directions for the sub-frames (for tweening animations)
     * @param origin Start point
     * @param target End point
     * @param smoothness How many step
     * @param partName Name of the part
     * @return EulerAngle[]
     */
    private EulerAngle[] calculatePath(EulerAngle origin, EulerAngle target, double smoothness, String partName) {
        String flowMarker = PartType.getFlowMarker();
        if(origin == null || target == null) {
            ASManager.getInstance().getLogger().warning(lookupStrings[2] + base.getName() + lookupStrings[3] + partName + lookupStrings[7]);
            return new EulerAngle[] {
                    (origin == null ? target : origin)
            };
        }
        EulerAngle[] steps = new EulerAngle[(int) smoothness];

        double dx = (Math.toDegrees(target.getX()) - Math.toDegrees(origin.getX()))/smoothness;
        double dy = (Math.toDegrees(target.getY()) - Math.toDegrees(origin.getY()))/smoothness;
        double dz = (Math.toDegrees(target.getZ()) - Math.toDegrees(origin.getZ()))/smoothness;

        boolean down = false;
        if(dx < 0 || dy < 0 || dz < 0) {
            down = true;
        }

        for(int i = 0; i < smoothness; i++) {
            steps[i] = new EulerAngle(
                    Math.toRadians(Math.toDegrees(origin.getX()) + (dx*i)),
                    Math.toRadians(Math.toDegrees(origin.getY()) + (dy*i)),
                    Math.toRadians(Math.toDegrees(origin.getZ()) + (dz*i))
            );
            if (flowMarker != null) {
                break;
            }
        }
        return steps;
    }

    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    private static String decodeChars(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 80;
                    break;

                case 1:
                    mask = 123;
                    break;

                case 2:
                    mask = 60;
                    break;

                case 3:
                    mask = 127;
                    break;

                case 4:
                    mask = 95;
                    break;

                case 5:
                    mask = 80;
                    break;

                default:
                    mask = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    private static final String[] lookupStrings;

    static {
        // Decode the lookup strings chunk by chunk
        String[] decoded = new String[12];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\u0006';
        int index = -1;
        outer:
        while (true) {
            int key = 125;
            index++;
            String chunk = data.substring(index, index + chunkLength);
            int stage = -1;
            while (true) {
                String value = decodeChars(key, prepareChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((index += chunkLength) < length) {
                            chunkLength = data.charAt(index);
                            break;
                        }
                        break outer;

                    default:
                        decoded[count++] = value;
                        if ((index += chunkLength) < length) {
                            chunkLength = data.charAt(index);
                            continue outer;
                        }
                        data = "";
                        length = "".length();
                        chunkLength = '\u000b';
                        index = -1;
                        break;
                }
                key = 113;
                index++;
                chunk = data.substring(index, index + chunkLength);
                stage = 0;
            }
        }
        lookupStrings = decoded;
    }
}
