package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.ArrayList;
import java.util.List;

import net.jalrobex.mobs.impl.commons.armorutils.ArmorType;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.actions.handlers.DropsHandler;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.abilities.DropsSettings;
import net.jalrobex.mobs.impl.utils.hooks.HookPlugin;
import net.jalrobex.mobs.impl.utils.hooks.HooksHandler;
import net.jalrobex.mobs.impl.utils.hooks.plugins.MythicMobsHook;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class MoreDropsEffect extends AdvancedEffect {
    private static final String[] STRINGS;

    // encoded strings are stored in two parts, each decoded with its own key
    static {
        String[] decoded = new String[6];
        int index = 0;
        String encoded = "";
        int length = "".length();
        char partLength = '\u000e';
        int offset = -1;
        int key = 80;
        boolean secondPart = false;
        while (true) {
            offset++;
            decoded[index++] = decode(key, toChars(encoded.substring(offset, offset + partLength)));
            if ((offset += partLength) < length) {
                partLength = encoded.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            length = "".length();
            partLength = '\u000b';
            offset = -1;
            key = 16;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    // arg1 is amount of drops
    public MoreDropsEffect(JavaPlugin plugin) {
        super(plugin, STRINGS[3], STRINGS[0], STRINGS[5]);
        addArgument(0, Integer.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] args) {
        int mode = ApplyPotionEffect.getMode();
        if(task.getBuilder().getEvent() instanceof EntityDeathEvent) {
            EntityDeathEvent event = (EntityDeathEvent) task.getBuilder().getEvent();

            if(HooksHandler.isEnabled(HookPlugin.MYTHICMOBS)) {
                MythicMobsHook mythicMobsHook = (MythicMobsHook) HooksHandler.getHook(HookPlugin.MYTHICMOBS);
                if(mythicMobsHook.isMythicMob(event.getEntity())) {
                    return true;
                }
            }

            List<ItemStack> items = new ArrayList<>(event.getDrops());
            boolean clearDrops = true;
            for(ItemStack itemStack : event.getDrops()) {
                if (mode == 0) {
                    // original drops stay in place
                    clearDrops = false;
                    break;
                }
                if (ArmorType.matchType(itemStack) != null) {
                    continue;
                }
                if(ASManager.isTool(itemStack.getType()) && mode != 0) {
                    continue;
                }
                if((itemStack.getType().name().contains(STRINGS[4]) && mode != 0)) {
                    continue;
                }
                for(int i = 0; i < ASManager.parseInt(args[0]); i++) {
                    items.add(itemStack);
                }
            }
            if (clearDrops) {
                event.getDrops().clear();
            }

            ItemStack[] drops = items.toArray(new ItemStack[0]);
            ASManager.dropItem(event.getEntity().getLocation(), drops);

            return true;
        }

        Block block = task.getBuilder().getBlock();
        if (block == null) return true;

        DropsSettings dropsSettings = task.getBuilder().getDrops().getSettings();
        dropsSettings.setBreakBlocks(true);
        try {
            // blocks placed by players carry the metadata and get no multiplier
            if (!block.hasMetadata(STRINGS[1])) {
                dropsSettings.setDropsMultiplier(ASManager.parseInt(args[0]));
                if (mode != 0) {
                    return true;
                }
            }

            block.removeMetadata(STRINGS[1], getPlugin());
            return true;
        } catch(Exception exc) {
            // ignored
        }

        return true;
    }

    @Override
    public boolean executeEffect(ExecutionTask task, Location loc, String[] args) {
        String item = loc.getBlock().getType().name();

        if(task.getAbility().getWhitelist() != null && !task.getAbility().getWhitelist().isEmpty()
                && !ASManager.contains(item, task.getAbility().getWhitelist())) {
            return true;
        }

        if(task.getAbility().getBlacklist() != null && !task.getAbility().getBlacklist().isEmpty()
                && ASManager.contains(item, task.getAbility().getBlacklist())) {
            return true;
        }

        DropsHandler handler = task.getBuilder().getDrops();
        handler.getSettings().setDropsMultiplier(ASManager.parseInt(args[0]));
        handler.getSettings().setBreakBlocks(true);

        return true;
    }

    @EventHandler
    private void onBlockPlace(BlockPlaceEvent e) {
        e.getBlockPlaced().setMetadata(STRINGS[1],
                new FixedMetadataValue(getPlugin(), STRINGS[2]));
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x6d;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 115;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 75;
                    break;
                case 3:
                    mask = 74;
                    break;
                case 4:
                    mask = 15;
                    break;
                case 5:
                    mask = 86;
                    break;
                default:
                    mask = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
