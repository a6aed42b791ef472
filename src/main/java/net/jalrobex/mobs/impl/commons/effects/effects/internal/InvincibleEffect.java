/*
 * Makes an entity invulnerable while its execution task's builder is active and clears that state
 * once the builder is removed. executeEffect sets the Bukkit invulnerable flag and records the
 * entity's UUID in a per-instance list. onDamage cancels every damage event whose entity is in
 * that list, so both the flag and the list protect the entity. The static initializer decodes a
 * three-entry string table that the constructor passes to AdvancedEffect.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class InvincibleEffect extends AdvancedEffect {

    /**
     * UUIDs of protected entities, shared by executeEffect and onDamage; ArrayList keeps
     * duplicates, and each remove call takes out one occurrence.
     */
    private final List<UUID> invincibleEntities;

    private static final String[] invincibleStrings;

    static {
        // The packed block holds length-prefixed chunks, each decoded separately
        String[] decoded = new String[3];
        int index = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\u001D';
        int position = -1;
        while (true) {
            // Skips the length character before each chunk; position begins at -1 so the first
            // pass lands on index 0.
            position++;
            decoded[index++] = InvincibleEffect.decode(6,
                    InvincibleEffect.toChars(packed.substring(position, position + chunkLength)));
            if ((position += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        invincibleStrings = decoded;
    }

    public InvincibleEffect(final JavaPlugin javaPlugin) {
        super(javaPlugin, invincibleStrings[1], invincibleStrings[0], invincibleStrings[2]);
        this.invincibleEntities = new ArrayList<UUID>();
    }

    @Override
    public boolean executeEffect(final ExecutionTask executionTask, final LivingEntity livingEntity, final String[] args) {
        // A removed builder reverses the effect: the flag is cleared and one UUID entry dropped so
        // onDamage can stop cancelling.
        if (executionTask.getBuilder().isRemoved()) {
            livingEntity.setInvulnerable(false);
            this.invincibleEntities.remove(livingEntity.getUniqueId());
            return true;
        }
        livingEntity.setInvulnerable(true);
        // The UUID is appended on every call, even when it is already present.
        this.invincibleEntities.add(livingEntity.getUniqueId());
        return true;
    }

    /**
     * Bukkit delivers this only while the instance is registered as a listener; contains scans the
     * list linearly.
     */
    @EventHandler
    public void onDamage(final EntityDamageEvent entityDamageEvent) {
        if (!this.invincibleEntities.contains(entityDamageEvent.getEntity().getUniqueId())) {
            return;
        }
        // Damage from any cause is cancelled, with no check of the event's cause or amount.
        entityDamageEvent.setCancelled(true);
    }

    // Single-character chunks get an extra mask on their only character
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x74;
        }
        return chars;
    }

    // XORs every character with the key and a position-dependent mask
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 36;
                    break;
                case 2:
                    mask = 120;
                    break;
                case 3:
                    mask = 20;
                    break;
                case 4:
                    mask = 92;
                    break;
                case 5:
                    mask = 49;
                    break;
                default:
                    mask = 116;
                    break;
            }
            // Each character becomes chars[i] ^ (key ^ mask), with mask chosen by i % 7.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
