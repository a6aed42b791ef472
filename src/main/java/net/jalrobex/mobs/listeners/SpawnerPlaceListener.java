package net.jalrobex.mobs.listeners;

import java.text.NumberFormat;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.handlers.entities.AdvancedEntity;
import net.jalrobex.mobs.handlers.settings.AMSettings;
import net.jalrobex.mobs.handlers.spawners.AdvancedSpawner;
import net.jalrobex.mobs.handlers.spawners.SpawnerItem;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.LocalLocation;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class SpawnerPlaceListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event){
        if(!ASManager.isSpawner(event.getBlock()))
            return;
        Block block = event.getBlock();
        Player player = event.getPlayer();
        ItemStack item = event.getItemInHand();
        SpawnerItem spawnerItem = new SpawnerItem(item);

        if(AMSettings.Config.STACKING_ENABLED.getBoolean()){
            if(attemptStacking(player, block.getLocation(), spawnerItem, event.getHand())){
                event.setBuild(false);
                event.setCancelled(true);
                return;
            }
        }
        AdvancedEntity advancedEntity = spawnerItem.getEntity() == null ? Core.getEntityMatcher().getEntity(strings[0]) : spawnerItem.getEntity();
        AdvancedSpawner advancedSpawner = new AdvancedSpawner(new LocalLocation(block.getLocation()), advancedEntity);
        advancedSpawner.setLevel(spawnerItem.getUpgradeLevel());
        advancedSpawner.setStackCount(1);

        Core.getSpawnersHandler().addSpawner(advancedSpawner);
        player.sendMessage(Core.getLocaleHandler().getString(strings[1])
                .replace(strings[3], advancedEntity.getName())
                .replace(strings[2], ""));

        if(advancedSpawner.getEntityType().isCustom()) return;
        CreatureSpawner creatureSpawner = (CreatureSpawner) block.getState();
        creatureSpawner.setSpawnedType(advancedSpawner.getEntityType().getEntityType());
        creatureSpawner.update(true, true);
    }

    private boolean attemptStacking(Player player, Location location, SpawnerItem spawnerItem, EquipmentSlot hand) {
        AdvancedSpawner spawner = Core.getSpawnersHandler().findClosestSpawner(location, spawnerItem);
        if(spawner != null) {
            final int count = 1;
            spawner.addToStack(count);
            ASManager.reduceHeldItems(player, hand, count);
            player.sendMessage(Core.getLocaleHandler().getString(strings[1])
                    .replace(strings[3], spawnerItem.getEntity().getName())
                    .replace(strings[2], NumberFormat.getInstance().format(spawner.getStackCount())));
            return true;
        }
        return false;
    }

    private static final String[] strings;
    static {
        String[] decoded = new String[4];
        int index = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\u0003';
        int pos = -1;
        segments: while (true) {
            int key = 123;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int segment = -1;
            while (true) {
                String value = decodeString(key, toXorChars(chunk));
                switch (segment) {
                    case 0:
                        decoded[index++] = value;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        break segments;
                    default:
                        decoded[index++] = value;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            continue segments;
                        }
                        data = "";
                        length = "".length();
                        chunkLength = '\f';
                        pos = -1;
                        break;
                }
                key = 39;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                segment = 0;
            }
        }
    }

// Decoding of the encoded string constants
private static char[] toXorChars(String value) {
char[] chars = value.toCharArray();
if (chars.length < 2) {
    chars[0] = (char)(chars[0] ^ 0x3);
}
return chars;
}
private static String decodeString(int key, char[] chars) {
int i = chars.length;
for (int index = 0; index < i; index++) {
int j;
switch (index % 7) {
    case 0:
        j = 87;
        break;
    case 1:
        j = 43;
        break;
    case 2:
        j = 18;
        break;
    case 3:
        j = 113;
        break;
    case 4:
        j = 71;
        break;
    case 5:
        j = 4;
        break;
    default:
        j = 3;
        break;
}
chars[index] = (char)(chars[index] ^ key ^ j);
}
return (new String(chars)).intern();
}
}
