/*
 * One scanned row around a placed block: line collects the pattern letters found, while block
 * keeps the matching Block or null for each column.
 */
package net.jalrobex.mobs.handlers.boss.patterns;

import java.util.LinkedList;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.block.Block;

class PatternEntry {

    public String line;
    public LinkedList<Block> block;

    PatternEntry() {
        int[] cache = BuildPattern.getCache();
        this.line = "";
        this.block = new LinkedList<>();
        if (AdvancedEffect.getFlags() == null)
            BuildPattern.setCache(new int[1]);

    }
}
