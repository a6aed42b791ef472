package net.jalrobex.mobs.impl.customMobs.entityBuilders;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.AnimationCache;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.EntityBaseFlag;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.EntityBaseFlagValue;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.ItemProperty;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.PartArmorType;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.PartOffset;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.PartType;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.SkinPack;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.SoundType;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.nbt.utils.MinecraftVersion;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;

public class EntityBase {
    private ImmutableMap<String, PartProperty> parts;
    private ImmutableMap<EntityBaseFlag, EntityBaseFlagValue> baseFlags;
    // SkinPacks
    private ImmutableMap<String, SkinPack> skinPacks;

    private AnimationCache animations;
    private String name;
    private File mobFile;
    private FileConfiguration config;
    private String modelEngine = null;
    private boolean customAI = false;
    private boolean ai = true;
    private double outermostPartDistance = 0.0D;
    private ItemStack displayItem;

    private static int stateValue;

    public EntityBase(String name, FileConfiguration config) {
        this.name = name;
        this.config = config;
        init();
    }

    public void init() {
        if(config == null) return;
        this.parts = null;
        this.baseFlags = null;
        this.skinPacks = ImmutableMap.<String, SkinPack>builder().build();
        this.animations = null;
        cacheSkins(config);
        cacheParts(config);
        cacheFlags(config);
        animations = new AnimationCache(config, this);
        updateOpd();
    }

    public AnimationCache getAnimations() {
        return animations;
    }

    public PartProperty getPart(String partName) {
        return parts.get(partName);
    }

    public Object getBaseFlag(EntityBaseFlag flag) {
        EntityBaseFlagValue flagValue = baseFlags.get(flag);
        if (flagValue == null)
            return null;
        return flagValue.getObject();
    }

    public Sound getSound(SoundType soundType) {
        String sounds = (String) getBaseFlag(EntityBaseFlag.SOUNDS);
        if (sounds == null)
            return null;
        if (sounds.equalsIgnoreCase(decodedStrings[1]) && !MinecraftVersion.isNew())
            sounds = decodedStrings[2];
        String format = MinecraftVersion.isNew() ? soundType.getNewFormat() : soundType.getOldFormat();
        String formattedSound = String.format(format, sounds).toUpperCase(Locale.ROOT);
        try {
            return Sound.valueOf(formattedSound);
        } catch (Exception exception) {
            if (!formattedSound.endsWith(decodedStrings[6]))
                return null;
            try {
                return Sound.valueOf(String.format(decodedStrings[0], sounds).toUpperCase(Locale.ROOT));
            } catch (Exception exception1) {
                return null;
            }
        }
    }

    public List<String> getBiomes() {
        return (List<String>) getBaseFlag(EntityBaseFlag.BIOMES);
    }

    public ImmutableMap<String, PartProperty> getParts() {
        return parts;
    }

    public String getName() {
        return name;
    }

    public int getHealth() {
        return Integer.parseInt(getOrDefault(EntityBaseFlag.HEALTH) + "");
    }

    public Double getDamage() {
        return Double.parseDouble(getOrDefault(EntityBaseFlag.DAMAGE) + "");
    }

    public boolean isHostile() {
        return (boolean) getOrDefault(EntityBaseFlag.HOSTILE);
    }

    public boolean isWalkingOnlyAnimation() {
        return (boolean) getOrDefault(EntityBaseFlag.ANIMATEONWALKING);
    }

    public int getAnimationFrequency() {
        return Integer.parseInt(getOrDefault(EntityBaseFlag.ANIMATIONSMOOTHNESS) + "");
    }

    public int getAnimationSpeed() {
        return Integer.parseInt(getOrDefault(EntityBaseFlag.ANIMATIONSPEED) + "");
    }

    public Double getNameTagHeight() {
        return Double.parseDouble(getOrDefault(EntityBaseFlag.NAMETAGHEIGHT) + "");
    }

    private Object getOrDefault(EntityBaseFlag flag) {
        EntityBaseFlagValue value = baseFlags.get(flag);
        if (value == null) {
            return flag.getDef();
        }
        return value.getObject();
    }

    public EntityType getMobType() {
        if (getBaseFlag(EntityBaseFlag.MOBTYPE) == null)
            return EntityType.SILVERFISH;
        return EntityType.fromName(getBaseFlag(EntityBaseFlag.MOBTYPE) + "");
    }

    public String getSounds() {
        return (String) getOrDefault(EntityBaseFlag.SOUNDS);
    }

    public String getSkin(String body) {
        return getSkin(body, decodedStrings[8]);
    }

    public boolean isSkinPack(String name) {
        return skinPacks.containsKey(name);
    }

    public String getSkin(String body, String namepack) {
        try {
            return skinPacks.get(namepack).getSkin(body);
        } catch (Exception ex) {
            return decodedStrings[8];
        }
    }

    public ImmutableMap<String, SkinPack> getSkinPacks() {
        return skinPacks;
    }

    public ImmutableMap<String, String> getSkinMap() {
        return getSkinMap(decodedStrings[8]);
    }

    public ImmutableMap<String, String> getSkinMap(String namepack) {
        return skinPacks.get(namepack).getSkinMap();
    }


    private void cacheParts(FileConfiguration config) {
        Map<String, PartProperty> tempParts = Maps.newLinkedHashMap();
        int loopBound = getLoopBound();
        if (config.isConfigurationSection(decodedStrings[4])) {
            for (String part : Objects.requireNonNull(config.getConfigurationSection(decodedStrings[4])).getKeys(false)) {
                tempParts.put(part, new PartProperty(part, Objects.requireNonNull(config.getConfigurationSection(decodedStrings[12] + part)), this));
                if (loopBound == 0)
                    return;
            }
        }
        this.parts = ImmutableMap.copyOf(tempParts);
    }

    private void cacheFlags(FileConfiguration config) {
        int loopBound = getLoopBound();
        Map<EntityBaseFlag, EntityBaseFlagValue> tempMap = Maps.newHashMap();
        for (String baseFlag : Objects.requireNonNull(config.getConfigurationSection(decodedStrings[11])).getKeys(false)) {
            tempMap.put(EntityBaseFlag.valueOf(baseFlag.toUpperCase(Locale.ROOT)),
                    (new EntityBaseFlagValue()).setValue(config.get(decodedStrings[5] + baseFlag)));
            if (loopBound == 0)
                return;
        }
        this.baseFlags = ImmutableMap.copyOf(tempMap);
    }

    public void cacheSkins(ConfigurationSection section) {
        cacheSkins(section, decodedStrings[8]);
    }

    public void cacheSkins(ConfigurationSection section, String packName) {
        Map<String, String> tempSkins = Maps.newHashMap();
        int loopBound = getLoopBound();
        if (section.isConfigurationSection(decodedStrings[3]))
            for (String body : Objects.requireNonNull(section.getConfigurationSection(decodedStrings[3])).getKeys(false)) {
                tempSkins.put(body, section.getString(decodedStrings[7] + body));
                if (loopBound == 0)
                    break;
            }
        SkinPack pack = new SkinPack(packName);
        pack.addAllSkins(tempSkins);
        this.skinPacks = ImmutableMap.<String, SkinPack>builder().putAll(this.skinPacks).put(packName, pack).build();
        if (AdvancedEffect.getStateMarker() == null) {
            loopBound++;
            setStateValue(loopBound);
        }
    }

    public void setFile(File file) {
        this.mobFile = file;
    }

    public File getMobFile() {
        return mobFile;
    }

    public void reloadFile() {
        if(config != null) {
            try {
                config.save(getMobFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        config = new YamlConfiguration();
        try {
            config.load(mobFile);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public boolean containsFlag(EntityBaseFlag flag) {
        return baseFlags.containsKey(flag);
    }

    public void setHostile(boolean b) {
        Map<EntityBaseFlag, EntityBaseFlagValue> tempMap = Maps.newHashMap(this.baseFlags);
        tempMap.remove(EntityBaseFlag.HOSTILE);
        this.baseFlags = ImmutableMap.<EntityBaseFlag, EntityBaseFlagValue>builder().putAll(tempMap)
                .put(EntityBaseFlag.HOSTILE, (new EntityBaseFlagValue()).setValue(Boolean.valueOf(b)))
                .build();
    }

    public boolean isCustomAI() {
        return customAI;
    }

    public void setCustomAI(boolean b) {
        this.customAI = b;
    }

    public double getOpd() {
        return this.outermostPartDistance;
    }

    private void updateOpd() {
        int state = getStateValue();
        for (PartProperty part : parts.values()) {
            PartOffset offset = part.getOffset(PartType.BODY);
            double x = Math.abs(offset.getX());
            double z = Math.abs(offset.getZ());
            if (x > this.outermostPartDistance) {
                this.outermostPartDistance = x;
            }

            if (z > this.outermostPartDistance) {
                this.outermostPartDistance = z;
            }
            if (state != 0)
                break;
        }
    }


    public ItemStack getDisplayItem() {
        if (displayItem != null) {
            return displayItem;
        }

        ItemStack stack = null;
        try {
            ItemProperty property = null;
            if (getBaseFlag(EntityBaseFlag.DISPLAYITEM) != null)
                property = getPart(getBaseFlag(EntityBaseFlag.DISPLAYITEM).toString()).getItem(PartArmorType.HEAD);
            if (property == null && (getBaseFlag(EntityBaseFlag.DISPLAYITEM) == null || !getBaseFlag(EntityBaseFlag.DISPLAYITEM).equals(decodedStrings[9])) && getPart(decodedStrings[9]) != null)
                property = getPart(decodedStrings[9]).getItem(PartArmorType.HEAD);
            if (property == null && getPart(decodedStrings[9]) != null) {
                property = getPart(decodedStrings[9]).getItem(PartArmorType.HAND);
            }
            if (property == null && !isModelEngineModel()) {
                stack = getParts().values().stream().filter(p -> p.getItem(PartArmorType.HEAD) != null).findFirst().get().getItem(PartArmorType.HEAD).getItem();
            }

            if (property != null && property.getItem() != null) {
                stack = property.getItem();
            }
        } catch (Exception exception) {
            // falls back to the default display item below
        }
        if (stack == null) {
            stack = ASManager.matchMaterial(decodedStrings[10], 1, 0);
        }
        displayItem = stack;
        return stack;
    }

    public boolean shouldHeadFollow() {
        return (boolean) getOrDefault(EntityBaseFlag.HEADFOLLOW);
    }

    public boolean isModelEngineModel() {
        return (getBaseFlag(EntityBaseFlag.MODELENGINE) != null);
    }

    public boolean isAIEnabled() {
        return this.ai;
    }

    public void isAIActive(boolean b) {
        this.ai = b;
    }

    public boolean isVanillaMob() {
        return !getMobType().equals(EntityType.SILVERFISH);
    }

    public Double getWalkingSpeed() {
        int state = getStateValue();
        if (containsFlag(EntityBaseFlag.WALKINGSPEED)) {
            Double speed = (Double) getBaseFlag(EntityBaseFlag.WALKINGSPEED);
            if (state == 0)
                return speed;
        }
        return (Double) EntityBaseFlag.WALKINGSPEED.getDef();
    }

    public String getNiceName() {
        return ASManager.capitalize(this.name.replace("", " "));
    }

    public static void setStateValue(int value) {
        stateValue = value;
    }

    public static int getStateValue() {
        return stateValue;
    }

    // 0 once the state value is set, which makes the caching loops stop after one entry
    public static int getLoopBound() {
        return (getStateValue() == 0) ? 108 : 0;
    }

    private static final String[] decodedStrings;

    static {
        String[] strings = new String[13];
        int stringIndex = 0;
        String encodedString = "";
        int encodedLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        setStateValue(0);

        outerloop:
        while (true) {
            int decryptionKey = 56;
            position++;
            String encodedChunk = encodedString.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                String decoded = decodeString(decryptionKey, toMutableChars(encodedChunk));
                switch (mode) {
                    case 0:
                        strings[stringIndex++] = decoded;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encodedString.charAt(position);
                            break;
                        }
                        decodedStrings = strings;
                        break outerloop;
                    default:
                        strings[stringIndex++] = decoded;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encodedString.charAt(position);
                            continue outerloop;
                        }
                        encodedString = "";
                        encodedLength = "".length();
                        chunkLength = '\b';
                        position = -1;
                        break;
                }
                decryptionKey = 64;
                position++;
                encodedChunk = encodedString.substring(position, position + chunkLength);
                mode = 0;
            }
        }
    }

    private static char[] toMutableChars(String nonValidStringChunk) {
        char[] chars = nonValidStringChunk.toCharArray();

        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 24);
        }

        return chars;
    }

    private static String decodeString(int decryptionKey, char[] chunk) {
        int length = chunk.length;
        int index = 0;

        while(true) {
            if (length <= index) {
                return (new String(chunk)).intern();
            }

            int mask;
            switch(index % 7) {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 123;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 15;
                    break;
                case 4:
                    mask = 97;
                    break;
                case 5:
                    mask = 15;
                    break;
                default:
                    mask = 24;
            }
            chunk[index] = (char)(chunk[index] ^ (decryptionKey ^ mask));

            ++index;
        }
    }
}
