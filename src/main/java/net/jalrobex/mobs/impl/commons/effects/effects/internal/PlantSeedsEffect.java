package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.effects.utils.PlantSeedsType;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.ReallyFastBlockHandler;
import net.jalrobex.mobs.impl.utils.SchedulerUtils;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PlantSeedsEffect
    extends AdvancedEffect {

    private static final String[] strings;

    public PlantSeedsEffect(JavaPlugin plugin) {
        super(plugin, strings[0], strings[2], strings[3]);

        addArgument(0, Integer.class);
        addArgument(1, Material.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] arguments) {
        if (!(entity instanceof Player)) return false;
        SchedulerUtils.runTaskLater(() -> {
            int mode = ApplyPotionEffect.getMode();
            Player player = (Player)entity;

            Event event = task.getBuilder().getEvent();
            int radius = ASManager.parseInt(arguments[0]);
            PlantSeedsType type = arguments.length > 1 ? PlantSeedsType.matchType(arguments[1].replace(strings[1], "")) : PlantSeedsType.SEEDS;

            if(type == null) {
                return;
            }

            Block eventBlock = null;
            if(event instanceof BlockBreakEvent) {
                eventBlock = ((BlockBreakEvent)event).getBlock();
            } else if(event instanceof PlayerInteractEvent) {
                eventBlock = ((PlayerInteractEvent)event).getClickedBlock();
            }

            if(eventBlock == null) {
                eventBlock = player.getLocation().getBlock();
            }

            int amount = ASManager.getAmount(player, type.getSeedsMaterial());
            int i = 1;
            Set<Block> blocksList = new HashSet<>();
            boolean skipProtection = false;

            for(Block block : ASManager.getBlocksFlat(eventBlock, radius)) {
                if(mode == 0) {
                    skipProtection = true;
                    break;
                }

                if(i > amount) {
                    break;
                }

                if(block.getType() == type.getBlockRequired()) {
                    block = block.getRelative(BlockFace.UP);
                } else if(block.getRelative(BlockFace.DOWN).getType() != type.getBlockRequired()) {
                    continue;
                }

                if(!ASManager.isAir(block) || (type != PlantSeedsType.NETHER_WART && block.getLightLevel() < 9)) {
                    continue;
                }

                blocksList.add(block);
                i++;
            }

            if(!skipProtection) {
                // Keep only blocks the protection allows the player to change
                blocksList = blocksList.stream()
                    .filter(blockI -> EffectsHandler.getProtection().canBreak(blockI.getLocation(), player, task))
                    .collect(Collectors.toSet());

                // The blocks that will be planted
                i = blocksList.size();
            }

            // Nothing to plant or too few seeds
            if(i == 0 || !ASManager.hasAmount(player, type.getSeedsMaterial(), i)) {
                return;
            }

            ASManager.removeItems(player.getInventory(), type.getSeedsMaterial(), i);

            ReallyFastBlockHandler
                .getForWorld(player.getWorld())
                .setType(type.getNewBlockType(), blocksList.toArray(new Block[0]));
        });
        return true;
    }

    // Decodes the packed string table in two parts with different keys; each chunk after the first is preceded by its length
    static {
        String[] decoded = new String[4];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        while (true) {
            position++;
            decoded[index++] = decodeString(7, toXorChars(encoded.substring(position, position + chunkLength)));
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        encoded = "";
        encodedLength = ""
                .length();
        chunkLength = '\u0015';
        position = -1;
        while (true) {
            position++;
            decoded[index++] = decodeString(60, toXorChars(encoded.substring(position, position + chunkLength)));
            if ((position += chunkLength) >= encodedLength) {
                break;
            }
            chunkLength = encoded.charAt(position);
        }
        strings = decoded;
    }

    private static String decodeString(final int key, final char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int mask;
            switch (i % 7) {
                case 0: {
                    mask = 61;
                    break;
                }
                case 1: {
                    mask = 76;
                    break;
                }
                case 2: {
                    mask = 13;
                    break;
                }
                case 3: {
                    mask = 84;
                    break;
                }
                case 4: {
                    mask = 87;
                    break;
                }
                case 5: {
                    mask = 9;
                    break;
                }
                default: {
                    mask = 29;
                    break;
                }
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
            i++;
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(final String value) {
        final char[] charArray = value.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 29;
        }
        return charArray;
    }
}
