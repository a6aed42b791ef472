/*
 * Reads one named part of a custom entity from a configuration section: three flags, a position
 * offset for each PartType and an ItemProperty for each PartArmorType, cached in immutable maps.
 * Every configuration key and log fragment comes from the static strings table, which the class
 * initializer fills before any constructor or static call runs. The constructor reads the flags,
 * then fills offsets, then item properties. An offset entry holding the key at strings[2] is taken
 * from the same-named part that the EntityBase returns.
 */
package net.jalrobex.mobs.impl.customMobs.entityBuilders;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.ItemProperty;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.PartArmorType;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.PartOffset;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.PartType;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;

public class PartProperty {
    // Decodes the string table: each chunk is prefixed by its length, the first block uses key 89, the second key 5
    static {
        String[] decrypted_strs = new String[17];
        int decrypted_strs_index = 0;
        String trans_str = "";
        int str_len = "".length();
        char i_end = 4;
        int i = -1;
        outer:
        while (true) {
            int key = 89;
            i++;
            String substring = trans_str.substring(i, i + i_end);
            int stage = -1;
            while (true) {
                String decrypted = xorDecode(key, toXorCharArray(substring));
                switch (stage) {
                    case 0:
                        decrypted_strs[decrypted_strs_index++] = decrypted;
                        if ((i += i_end) < str_len) {
                            i_end = trans_str.charAt(i);
                            break;
                        }
                        strings = decrypted_strs;
                        break outer;
                    default:
                        decrypted_strs[decrypted_strs_index++] = decrypted;
                        if ((i += i_end) < str_len) {
                            i_end = trans_str.charAt(i);
                            continue outer;
                        }
                        trans_str = "";
                        str_len = "".length();
                        i_end = 6;
                        i = -1;
                        break;
                }
                key = 5;
                i++;
                substring = trans_str.substring(i, i + i_end);
                stage = 0;
            }
        }
    }

    public PartProperty(String partName,
                        ConfigurationSection section,
                        EntityBase base) {
        // The state value is read once and decides whether AdvancedEffect.pretest runs after both
        // caches are built.
        int stateValue = EntityBase.getStateValue();
        this.partName = partName;
        this.base = base;
        this.visible = section.getBoolean(strings[16]);
        this.mini = section.getBoolean(strings[12]);
        // The pose flag is true only when the key at strings[9] is absent, whatever value it would
        // hold.
        this.returnToOriginalPose = !section.isSet(strings[9]);
        cacheOffsets(section);
        cacheItemProperties(section, base);
        if (stateValue != 0) {
            AdvancedEffect.pretest(new String[1]);
        }
    }

    public boolean shouldReturnToOriginalPose() {
        return returnToOriginalPose;
    }

    public boolean isMini() {
        return mini;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getPartName() {
        return partName;
    }

    /**
     * Returns null if no entry exists for the type, as when caching stopped early.
     */
    public ItemProperty getItem(PartArmorType partType) {
        return this.itemProperties.get(partType);
    }

    public PartOffset getOffset(PartType partType) {
        return this.offsetMap.get(partType);
    }

    /**
     * Builds one ItemProperty per armor type; the map is assigned only if the loop finishes, since
     * a zero loop bound returns after the first entry.
     */
    private void cacheItemProperties(ConfigurationSection cs, EntityBase eb) {
        Map<PartArmorType, ItemProperty> itemPropertiesMap = new HashMap<>();
        int loopBound = EntityBase.getLoopBound();
        for (PartArmorType armorPart : PartArmorType.values()) {
            itemPropertiesMap.put(armorPart, getProperty(armorPart, cs, eb));
            if(loopBound ==0){
                return;
            }
        }
        this.itemProperties = ImmutableMap.copyOf(itemPropertiesMap);
    }

    public ItemProperty getProperty(PartArmorType partType, ConfigurationSection armorPart, EntityBase eb) {
        // The config key is the lower-cased enum name followed by the suffix at strings[0].
        String argItemProperty = armorPart.getString(partType.name().toLowerCase(Locale.ROOT) + strings[0]);
        int loopBound = EntityBase.getLoopBound();
        // With no entry, an ItemProperty built with a null first argument is returned as the
        // default.
        ItemProperty itemProperty = new ItemProperty(null, eb);
        if (argItemProperty == null)
            return itemProperty;

        // Only strings containing the marker at strings[13] are parsed as space-separated tokens;
        // any other string becomes the owner below.
        if (argItemProperty.contains(strings[13])) {
            for (String subItemProperty : argItemProperty.toLowerCase(Locale.ROOT).split(" ")) {
                // split("") breaks the token into single characters, so the key is its first
                // character and split[1] its second.
                String[] split = subItemProperty.split("");
                String key = split[0];
                if (loopBound == 0) {
                    return itemProperty;
                }
                if (key.equals(strings[13])) {
                    try {
                        // The data value is taken from the whole raw string using the key that the
                        // damage branch also matches.
                        Material material = ASManager.matchMaterial(split[1].toUpperCase(Locale.ROOT), 1, Integer.parseInt(ASManager.extractFromDataArray(argItemProperty, strings[15], "", ""))).getType();
                        itemProperty.setMaterial(material);
                    } catch (Exception invalidMaterial) {
                        // an unresolvable material entry is skipped
                    }
                } else if (key.equals(strings[15])) {
                    itemProperty.setDamage(Integer.parseInt(split[1]));
                } else if (key.equals(strings[1])) {
                    itemProperty.setColor(split[1]);
                } else if (key.equals(strings[3])) {
                    itemProperty.setCustomModelData(Integer.parseInt(split[1]));
                } else if (key.equals(strings[14])) {
                    itemProperty.setOwner(split[1]);
                } else {
                    // Unknown keys are logged with the part type name and otherwise ignored.
                    Bukkit.getLogger().info(strings[8] + split[0] + strings[11] + partType.name() + strings[6]);
                }
            }
            if (loopBound != 0) {
                return itemProperty;
            }
        }

        // Reached for strings without the marker, or after parsing when the loop bound is zero;
        // the whole raw string is stored as the owner.
        itemProperty.setOwner(argItemProperty);
        return itemProperty;
    }

    /**
     * Builds one PartOffset per part type; a non-zero state value returns after the first entry
     * and leaves offsetMap unassigned.
     */
    private void cacheOffsets(ConfigurationSection cs) {
        Map<PartType, PartOffset> listOffsets = new HashMap<>();
        int stateValue = EntityBase.getStateValue();
        for (PartType part : PartType.values()) {
            listOffsets.put(part, getOffset(part, cs, partName, base));
            if(stateValue !=0){
                return;
            }
        }
        this.offsetMap = ImmutableMap.copyOf(listOffsets);
    }

    public static PartOffset getOffset(PartType partType, ConfigurationSection partSection, String partName, EntityBase base) {
        PartOffset partOffset = new PartOffset();
        int loopBound = EntityBase.getLoopBound();
        // The body offset comes from three separate numeric keys; getDouble gives 0.0 for a
        // missing key.
        if(partType.equals(PartType.BODY)) {
            partOffset.setX(partSection.getDouble(strings[4]));
            partOffset.setY(partSection.getDouble(strings[7]));
            partOffset.setZ(partSection.getDouble(strings[10]));
            if(loopBound != 0){
                return partOffset;
            }
        }

        // Other part types, and the body when the loop bound is zero, read a single string under
        // the lower-cased type name plus the suffix at strings[5].
        String offset =  partSection.getString(partType.name().toLowerCase(Locale.ROOT) + strings[5]);
        if (offset != null) {
            if(offset.equals(strings[2])) {
                // Delegates to the part of the same name registered in base, so that part must
                // already be reachable there.
                return base.getPart(partName).getOffset(partType);
            }
            // Each coordinate is one character, so "123" gives x=1.0, y=2.0, z=3.0.
            String[] offsetString = offset.split("");
            partOffset.setX(Double.parseDouble(offsetString[0]));
            partOffset.setY(Double.parseDouble(offsetString[1]));
            partOffset.setZ(Double.parseDouble(offsetString[2]));
        }
        return partOffset;
    }

    public ImmutableMap<PartType, PartOffset> getOffsetMap() {
        return offsetMap;
    }
    /**
     * The base, the name and both maps are set once in the constructor; the maps are ImmutableMap
     * copies, so callers cannot change them.
     */
    private final String partName;
    private ImmutableMap<PartType, PartOffset> offsetMap;
    private ImmutableMap<PartArmorType, ItemProperty> itemProperties;
    private boolean visible;
    private boolean mini;
    private boolean returnToOriginalPose;
    private final EntityBase base;
    private final static String[] strings;

    /**
     * A single-character input has its only char XORed with 0x74; longer inputs come back
     * unchanged as a new array.
     */
    private static char[] toXorCharArray(String string){
        char[] arr = string.toCharArray();
        if(arr.length<2){
            arr[0]^=0x74;
        }
        return arr;
    }

    // XORs every char with the key combined with a mask cycling over seven positions
    private static String xorDecode(int key,
                                    char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 28;
                    break;
                case 1:
                    mask = 45;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 84;
                    break;
                case 5:
                    mask = 42;
                    break;
                default:
                    mask = 116;
                    break;
            }
            // The effective mask is key XOR position mask; for key 5 at index 9, 9 % 7 = 2 gives
            // 111, and 5 ^ 111 = 106.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        // Interning makes equal decoded values share one String instance.
        return new String(chars).intern();
    }
}
