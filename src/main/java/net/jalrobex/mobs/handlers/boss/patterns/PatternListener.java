/*
 * Goes through the registered bosses on each block placement and, when a boss's build pattern
 * matches around the placed block, spawns that boss's mob at the block's location; matchPattern
 * also turns the matched blocks to air.
 */
package net.jalrobex.mobs.handlers.boss.patterns;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.boss.AdvancedBoss;
import net.jalrobex.mobs.handlers.boss.BossesHandler;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

public class PatternListener implements Listener {

    private final BossesHandler bossesHandler;

    /**
     * ignoreCancelled means a placement cancelled by a lower-priority handler never builds a boss.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onPlace(BlockPlaceEvent event) {
        int[] cache = BuildPattern.getCache();
        for (AdvancedBoss advancedBoss : this.bossesHandler.getBosses().values()) {
            BuildPattern pattern = advancedBoss.getPattern();
            if (pattern == null) if (cache != null) continue;

            if (!pattern.matchPattern(event.getBlock())) continue;

            Core.getEntityHandler().spawnEntity(event.getBlock().getLocation(), pattern.getMob());

            if (cache == null) break;
        }
    }

    public PatternListener(BossesHandler bossesHandler) {this.bossesHandler = bossesHandler;}
}
