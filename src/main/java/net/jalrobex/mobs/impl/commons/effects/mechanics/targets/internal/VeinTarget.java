/*
 * Collects connected blocks of the same material as the builder's block and returns their
 * locations as targets, but only when the ability's whitelist names that material. getTargets
 * checks the whitelist, then findBlocks starts a recursive flood fill in findBlock, which shares
 * two sets across every call: the locations found so far and the neighbour locations already
 * visited. The search stops growing once 75 locations are found, and the starting block is left
 * out of the result. When VictimTarget holds an effects array, each block follows only the first
 * face in BlockFace order.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.targets.internal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetResults;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetType;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class VeinTarget extends TargetType {

    /**
     * Filled once by the static block below; index 0 is the message for an empty whitelist and
     * index 1 is the name passed to the constructor.
     */
    private static final String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u00af';
        int index = -1;
        while (true) {
            index++;
            // Each entry is a run of characters whose length comes from the character just before
            // it; the run is decoded with key 117 and the index then moves past it to the next
            // length character.
            String value = decode(117, toChars(packed.substring(index, index + chunkLength)));
            decoded[count++] = value;
            if ((index += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(index);
        }
        strings = decoded;
    }

    public VeinTarget() {
        super(strings[1]);
    }

    @Override
    public TargetResults getTargets(String abilityName, String arg, ExecutionTask task) {
        // An ability with an empty whitelist can never match, so the player and the debug log get
        // a message and no target is returned.
        if (task.getAbility().getWhitelist().isEmpty()) {
            task.getBuilder().getMain().sendMessage(Text.modify(strings[0]));
            ASManager.debug(Text.modify(strings[0]));
            return noTarget();
        }
        Material mat = task.getBuilder().getBlock().getType();

        if (!task.getAbility().getWhitelist().contains(mat.name())) return noTarget();

        // The start block is added first and counts toward the cap of 75, so at most 74 other
        // locations come back.
        List<Location> blockList = findBlocks(task.getBuilder().getBlock(), 75);
        blockList.remove(task.getBuilder().getBlock().getLocation());

        return TargetResults.builder()
                .targetLocations(blockList)
                .build();
    }

    private List<Location> findBlocks(Block startBlock, int maxBlocks) {
        HashSet<Location> blocks = new HashSet<>(); //here we store all the blocks we found already
        HashSet<Location> checkedBlocks = new HashSet<>(); //here we store all the blocks we visited already
        Material blockType = startBlock.getType();        //this is the material we are looking for

        findBlock(startBlock, blockType, blocks, maxBlocks, checkedBlocks);

        // The start block was added by the first findBlock call, so it is removed here to return
        // only the other blocks.
        blocks.remove(startBlock.getLocation());
        return new ArrayList<>(blocks);
    }

    private void findBlock(Block block, Material blockType, HashSet<Location> blocks, int maxBlocks, HashSet<Location> checkedBlocks) {
        AdvancedEffect[] advancedEffects = VictimTarget.getEffects();
        if (blocks.contains(block.getLocation()) || blocks.size() >= maxBlocks || block.getType() != blockType) return; //if we already have this block, hit the limit or the type differs, stop now
        if (block.getType().equals(blockType)) blocks.add(block.getLocation());  //here we add this block, cause we just found it

        for (BlockFace face : BlockFace.values()) {  //here we iterate through all the faces this block has
            // SELF is skipped because its relative is the block itself; with effects set, SELF is
            // allowed.
            if (!face.equals(BlockFace.SELF) || advancedEffects != null) {
                Block relative = block.getRelative(face);  //we get the relative (neighbour) block at the specified face
                // Marking a neighbour before recursing keeps any location from being entered
                // twice, so the fill cannot bounce back and forth between neighbours.
                if (!checkedBlocks.contains(relative.getLocation())) {
                    checkedBlocks.add(relative.getLocation());
                    findBlock(relative, blockType, blocks, maxBlocks, checkedBlocks);  //and we iterate through that block
                }
            }
            // With effects set, only the first face in values() order is followed from each block.
            if (advancedEffects != null) {
                break;
            }
        }

    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only a one-character input gets this extra XOR with 0x4a before decoding.
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    /**
     * Each character is XORed with key XOR a mask picked by its index mod 7; for index 8 with key
     * 117, 8 % 7 = 1 gives mask 22 and 117 ^ 22 = 99.
     */
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 72;
                    break;
                case 3:
                    mask = 47;
                    break;
                case 4:
                    mask = 5;
                    break;
                case 5:
                    mask = 65;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
