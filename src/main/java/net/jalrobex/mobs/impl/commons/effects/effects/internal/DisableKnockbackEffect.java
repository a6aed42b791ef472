/*
 * Cancels knockback on an entity for a number of ticks. executeEffect stores an expiry time in
 * entityMap, keyed by the entity's UUID. onDamage, as a Bukkit event handler, checks that map on
 * each damage event and, while the window is open, schedules a task that zeroes the entity's
 * velocity. Entries are cleared lazily: an expired entry is removed only when its entity takes
 * damage again.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.HashMap;
import java.util.UUID;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.SchedulerUtils;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class DisableKnockbackEffect extends AdvancedEffect {
    /**
     * Maps entity UUIDs to the wall-clock millisecond at which knockback immunity ends;
     * executeEffect writes it and onDamage reads and prunes it.
     */
    private final HashMap<UUID, Long> entityMap;

    public DisableKnockbackEffect(JavaPlugin plugin) {
        super(plugin, effectStrings[1], effectStrings[0], effectStrings[2]);
        this.entityMap = new HashMap<>();
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity entity, String[] args) {
        int ticks = ASManager.parseInt(args[0]);
        // A server tick is 50 ms, so 40 ticks end 2000 ms from now; the 50L keeps the
        // multiplication in long. A second execution replaces the earlier expiry rather than
        // adding to it.
        entityMap.put(entity.getUniqueId(), System.currentTimeMillis() + (ticks * 50L));
        return true;
    }

    /**
     * MONITOR with ignoreCancelled means this handler only sees damage events that are still
     * uncancelled after every other handler has run.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof LivingEntity)) return;
        LivingEntity entity = (LivingEntity) event.getEntity();
        if (!entityMap.containsKey(entity.getUniqueId())) return;

        long endsAt = entityMap.get(entity.getUniqueId());
        long timeLeft = endsAt - System.currentTimeMillis();
        // The window has closed, so the entry is dropped and knockback is left alone.
        if (timeLeft <= 0) {
            entityMap.remove(entity.getUniqueId());
            return;
        }

        // The velocity reset is deferred to a scheduled task, so it runs after this damage event
        // has been handled rather than inside it.
        SchedulerUtils.runTaskLater(() -> {
            entity.setVelocity(new Vector(0, 0, 0));
        });
    }
    private static final String[] effectStrings;

    // decodes the length-prefixed encrypted strings
    static {
        String[] strings = new String[3];
        int index = 0;
        String encoded;
        encoded = "";
        int encodedLength;
        encodedLength = encoded.length();
        int partLength;
        partLength = 35;
        int offset;
        offset = -1;
        while (true) {
            // offset begins at -1, so the first part starts at 0; afterwards this skips the length
            // char.
            offset = (offset + 1);
            String part;
            part = decryptString(111, toCharBuffer(encoded.substring(offset, (offset + partLength))));
            strings[index++] = part;
            if ((offset += partLength) >= encodedLength) {
                break;
            }
            // The next part's length comes from the char code at the current offset.
            partLength = encoded.charAt(offset);
        }
        effectStrings = strings;
    }


    private static char[] toCharBuffer(String string) {
        char[] ca = string.toCharArray();
        if (ca.length < 2)
            ca[0] ^= 'c';
        return ca;
    }

    /**
     * The key and a table entry picked by i % 7 are combined and XORed into each char; the result
     * is interned.
     */
    private static String decryptString(int key, char[] data) {
        for (int i = 0, len = data.length; len > i; i++)
            data[i] ^= key ^ new int[] {127, 14, 127, 23, 56, 80, 99}[i % 7];
        return new String(data).intern();
    }

}
