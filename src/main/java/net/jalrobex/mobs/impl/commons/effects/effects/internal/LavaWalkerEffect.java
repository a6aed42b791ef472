package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.Pair;
import net.jalrobex.mobs.impl.utils.ReallyFastBlockHandler;
import net.jalrobex.mobs.impl.utils.hooks.HookPlugin;
import net.jalrobex.mobs.impl.utils.hooks.HooksHandler;
import net.jalrobex.mobs.impl.utils.hooks.factions.FactionsPluginHook;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class LavaWalkerEffect extends AdvancedEffect {
    private final HashSet<UUID> activatedUsers = new HashSet<>();
    private static final Map<Integer, Pair<Block[], Material>> removalTasks;
    private static final String[] encodedStrings;

    public LavaWalkerEffect(JavaPlugin plugin) {
        super(plugin, encodedStrings[2], encodedStrings[1], encodedStrings[8]);
    }


    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity entity, String[] args) {
        if(!executionTask.getBuilder().isPermanent()) {
            warn(getName() + encodedStrings[6]);
            return false;
        }
        if(executionTask.getBuilder().isRemoved()) {
            activatedUsers.remove(entity.getUniqueId());
            return true;
        }
        activatedUsers.add(entity.getUniqueId());
        return true;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        if(activatedUsers.isEmpty()) return;
        if(e.getPlayer().getGameMode() == GameMode.SPECTATOR) return;
        if(e.getTo() == null) return;
        if(e.getFrom().getBlock().equals(e.getTo().getBlock()))
            return;

        if(ASManager.sameBlock(e.getFrom(), e.getTo())) return;

        if(!activatedUsers.contains(e.getPlayer().getUniqueId()))
            return;

        scanBlocks(e.getPlayer(), e.getTo());
    }

    private void scanBlocks(Player player, Location location) {
        location = location.clone().subtract(0, 1,0);
        int size = 2;
        Block block = location.getBlock();
        List<Block> foundBlocks = new ArrayList<>();
        if (size <= 2) {
            foundBlocks.add(block);
            foundBlocks.add(block.getRelative(BlockFace.NORTH));
            foundBlocks.add(block.getRelative(BlockFace.EAST));
            foundBlocks.add(block.getRelative(BlockFace.SOUTH));
            foundBlocks.add(block.getRelative(BlockFace.WEST));
            checkAndSet(player, foundBlocks, encodedStrings[0]);
            return;
        }

        int x = location.getBlockX();
        int y = location.getBlockY();
        int z = location.getBlockZ();

        World world = location.getWorld();
        int radiusSq = size * size;
        for (int x1 = x - size; x1 <= x + size; x1++) {
            for (int z1 = z - size; z1 <= z + size; z1++) {
                int distSq = (x - x1) * (x - x1) + (z - z1) * (z - z1);
                if(distSq > radiusSq) continue;

                foundBlocks.add(world.getBlockAt(x1, y, z1));
            }
        }

        checkAndSet(player, foundBlocks, encodedStrings[0]);
    }

    private void checkAndSet(Player player, List<Block> foundBlocks, String lavaEnd) {
        if(HooksHandler.isEnabled(HookPlugin.FACTIONS)) {
            String relation = ((FactionsPluginHook) HooksHandler.getHook(HookPlugin.FACTIONS)).getRelationOfLand(player);
            if(!(relation.equalsIgnoreCase(encodedStrings[7]) || relation.equalsIgnoreCase(encodedStrings[4]) || relation.equalsIgnoreCase(encodedStrings[5])))
                return;
        }
        foundBlocks.removeIf(i -> !(i.isLiquid() && i.getType().name().endsWith(lavaEnd) && i.getData() == 0 && EffectsHandler.getProtection().canBreak(i.getLocation(), player, null)));
        if(foundBlocks.isEmpty()) return;

        for(Block foundBlock : foundBlocks) {
            foundBlock.setMetadata(encodedStrings[3], new FixedMetadataValue(EffectsHandler.getInstance(), true));
        }
        Block[] blocks = foundBlocks.toArray(new Block[0]);
        removeBlockLater(blocks, foundBlocks.get(0).getType());
        ReallyFastBlockHandler.getForWorld(player.getWorld()).setType(Material.OBSIDIAN, blocks);

    }

    private void removeBlockLater(Block[] blocks, Material type) {
        int taskId = Bukkit.getScheduler().runTaskLater(EffectsHandler.getInstance(), () -> {
            ReallyFastBlockHandler.getForWorld(blocks[0].getWorld()).setType(type, blocks);
            for (Block block : blocks) {
                block.removeMetadata(encodedStrings[3], EffectsHandler.getInstance());
            }
            removalTasks.values().removeIf(task -> task.getKey() == blocks);
        }, 100).getTaskId();
        removalTasks.put(taskId, new Pair<>(blocks, type));
    }

    public static void clearQueue() {
        removalTasks.forEach((k,v) -> {
            Bukkit.getScheduler().cancelTask(k);
            ReallyFastBlockHandler.getForWorld(v.getKey()[0].getWorld()).setType(v.getValue(), v.getKey());
        });
    }



    // Decodes the packed string table in two passes with different keys
    static {
        String[] decoded = new String[9];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;

        outer:
        while (true) {
            int key = 52;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;

            while (true) {
                String value = decrypt(key, prepare(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        encodedStrings = decoded;
                        removalTasks = new HashMap<>();
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\n';
                        position = -1;
                        break;
                }

                key = 116;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }


    private static char[] prepare(String str) {
        char[] ch = str.toCharArray();

        if (ch.length < 2) {
            ch[0] = (char) (ch[0] ^ 15);
        }

        return ch;
    }

    private static String decrypt(int key, final char[] chars) {
        int length = chars.length;

        char[] array = chars;

        int index = 0;

        while (true) {
            if (length <= index) {
                break;
            }
            char mask;
            switch (index % 7) {
                case 6:
                    mask = 15;
                    break;
                case 0:
                    mask = 12;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 101;
                    break;
                default:
                    mask = ((index % 7) == 1) ? 124 : ((index % 7) == 4 ? 8 : ((index % 7) == 5 ? 'G' : 15));

            }
            array[index] = (char) (array[index] ^ (key ^ mask));

            index++;

        }

        return new String(array).intern();
    }

}
