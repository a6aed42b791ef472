/*
 * Stops silverfish that belong to non-hostile custom mobs from choosing a target, by clearing the
 * target and cancelling the event. It also holds a static String array, hints, that
 * CustomEntityPunchListener reads and replaces. When that array is null during such a cancelled
 * targeting, AdvancedEffect's flags are set to a new two-element array.
 */
package net.jalrobex.mobs.impl.customMobs.listeners;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.CustomEntityHandler;
import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Silverfish;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityTargetEvent;

public class TargetListener implements Listener {

    private static String[] hints;

    static {
        // The field starts null, so class initialization leaves hints as a one-element array.
        if (TargetListener.getHints() == null)
            setHints(new String[1]);
    }

    @EventHandler
    public void onAttack(EntityTargetEvent e){
        String[] hints = getHints();
        Entity target = e.getEntity();
        if(!(target instanceof Silverfish)) return;
        CustomEntityInstance instance = CustomEntityHandler.getCustomEntityHandler().matchEntity(target.getUniqueId());
        // Unmatched silverfish, instances without a base, and hostile mobs all keep vanilla
        // targeting.
        if(instance == null || instance.getBase() == null) return;
        if (instance.getBase().isHostile()){
            return;
        }

        // The target is cleared as well as the event being cancelled.
        e.setTarget(null);
        e.setCancelled(true);
        if (hints == null)
            AdvancedEffect.setFlags(new String[2]);

    }

    public static void setHints(String[] hints) {
        TargetListener.hints = hints;
    }

    public static String[] getHints() {
        return hints;
    }
}
