/*
 * Passes the pair of entities in an execution to the shared GuardEffect instance through its steal
 * method, with the other entity's id first and the acting entity's id second. The class also owns
 * a map from UUID to UUID, exposed by getGuards. Like its sibling effects, it rebuilds a
 * three-entry string table at load time for the AdvancedEffect constructor.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.entity.LivingEntity;
import org.bukkit.plugin.java.JavaPlugin;

public class StealGuardEffect extends AdvancedEffect {
    /**
     * Keys and values are entity UUIDs; as a HashMap, it holds at most one value per key and keeps
     * no ordering.
     */
    private final Map<UUID, UUID> guards = new HashMap<UUID, UUID>();
    private static final String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0019';
        int position = -1;
        while (true) {
            position++;
            decoded[index++] = decode(125, toCharArray(encoded.substring(position, position + chunkLength)));
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        strings = decoded;
    }

    public StealGuardEffect(JavaPlugin plugin) {
        super(plugin, strings[1], strings[0], strings[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        // Whatever getOtherEntity returns is dereferenced right away, so it must not be null here.
        LivingEntity otherEntity = this.getOtherEntity(livingEntity, executionTask);
        // The order matters: swapping these two ids would pass the acting entity as the first
        // argument of steal.
        GuardEffect.getGuardEffect().steal(otherEntity.getUniqueId(), livingEntity.getUniqueId());
        return true;
    }

    public Map<UUID, UUID> getGuards() {
        // Hands out the map itself rather than a copy, so callers that change it change this
        // effect's state.
        return this.guards;
    }

    private static char[] toCharArray(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 35;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 51;
                    break;
                case 3:
                    mask = 85;
                    break;
                case 4:
                    mask = 13;
                    break;
                case 5:
                    mask = 34;
                    break;
                default:
                    mask = 54;
                    break;
            }
            // Key 125 with mask 35 at index 0 gives 125 ^ 35 = 94, and the seven masks repeat from
            // index 7 onward.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
