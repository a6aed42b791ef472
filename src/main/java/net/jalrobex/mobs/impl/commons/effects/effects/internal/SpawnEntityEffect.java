package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class SpawnEntityEffect extends AdvancedEffect {
    private static final String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000f';
        int position = -1;
        while (true) {
            position++;
            decoded[index++] = decode(18, toCharArray(encoded.substring(position, position + chunkLength)));
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        strings = decoded;
    }

    public SpawnEntityEffect(JavaPlugin plugin) {
        super(plugin, strings[2], strings[0], strings[1]);
        this.addArgument(0, EntityType.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        EntityType entityType = EntityType.fromName(args[0]);
        if (entityType == null) {
            return false;
        }
        livingEntity.getWorld().spawnEntity(livingEntity.getLocation(), entityType);
        return true;
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, Location location, String[] args) {
        EntityType entityType = EntityType.fromName(args[0]);
        if (entityType == null) {
            return false;
        }
        location.getWorld().spawnEntity(location, entityType);
        return true;
    }

    private static char[] toCharArray(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 53;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 102;
                    break;
                case 4:
                    mask = 87;
                    break;
                case 5:
                    mask = 113;
                    break;
                default:
                    mask = 67;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
