package net.jalrobex.mobs.handlers.entities;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.EntityBase;
import net.jalrobex.mobs.utils.EntityNameMatcher;

import org.bukkit.entity.EntityType;

public class AdvancedEntity {
    private String entityName;
    private EntityType entityType;

    private EntityBase entityBase;
    private static int[] cipherState;


    public AdvancedEntity(String entityNameOrTypeName) {
        int[] state = getCipherState();
        this.entityBase = Core.getEntityHandler().getBase(entityNameOrTypeName);
        if (this.entityBase == null) {
            this.entityType = EntityNameMatcher.getFromName(entityNameOrTypeName);
            if (this.entityType == null) {
                return;
            }

            this.entityName = this.entityType.name();
            if (state==null)
                return;
        }

        this.entityType = EntityType.SILVERFISH;
        this.entityName = entityBase.getName();
    }

    public String getName() {
        return entityBase != null ? entityBase.getName() : entityName;
    }

    public boolean isValid() {
        return entityType != null || entityBase != null;
    }

    public boolean isCustom() {
        return entityBase!=null;
    }

    public EntityBase getEntityBase() {
        return entityBase;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public static List<String> getAllPossibleTypes() {
        List<String> types = getCustomEntities();
        int[] state = getCipherState();
        types.addAll(Arrays.stream(EntityType.values()).map(EntityType::getName).collect(Collectors.toList()));
        types.remove(decodedStrings[1]);
        types.remove(decodedStrings[0]);
        types.remove(null);
        if (state != null) {
            AdvancedEffect.setCipherState(new String[1]);
        }
        return types;
    }

    public static List<String> getCustomEntities() {
        return Core.getEntityHandler().getBaseList().stream().map(base -> base.getName().toLowerCase(Locale.ROOT)).collect(
                Collectors.toList()
        );
    }

    public static void setCipherState(int[] state) {
        AdvancedEntity.cipherState = state;
    }

    public static int[] getCipherState() {
        return AdvancedEntity.cipherState;
    }

    private static final String[] decodedStrings;

    // Decodes the packed string table; each part's length is stored before it.
    static {
        String[] decoded = new String[2];
        int c = 0;
        String encoded = "";
        int count = "".length();
        setCipherState(null);
        char splitLength = '\u0006';
        int index = -1;
        while (true) {
            index++;
            String part = decryptString(107, prepareChars(encoded.substring(index, index + splitLength)));
            decoded[c++] = part;
            if ((index += splitLength) >= count) {
                break;
            }
            splitLength = encoded.charAt(index);
        }
        decodedStrings = decoded;
    }

    private static char[] prepareChars(String line) {
        char[] prepared = line.toCharArray();
        if (prepared.length < 2)
            prepared[0] = (char)(prepared[0] ^ 113);
        return prepared;
    }

    private static String decryptString(int keyChar, char[] preparedChars) {
        for(int index = 0, count = preparedChars.length; count > index; index++) {
            switch (index % 7) {
                case 0: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 57);
                    break;
                case 1: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 56);
                    break;
                case 2: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 59);
                    break;
                case 3: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 66);
                    break;
                case 4: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 66);
                    break;
                case 5: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 43);
                    break;
                default: preparedChars[index] = (char)(preparedChars[index] ^ keyChar ^ 113);
                    break;
            }
        }

        return new String(preparedChars).intern();
    }
}
