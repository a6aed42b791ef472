package net.jalrobex.mobs.handlers.breeding;

import java.util.UUID;

import net.jalrobex.mobs.Core;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.entityInstance.CustomEntityInstance;
import net.jalrobex.mobs.impl.customMobs.events.CustomEntityRightClickEvent;
import net.jalrobex.mobs.impl.utils.ACooldown;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Listener to see if players attempting to breed are actually
 * breeding the right mobs and with breeding items.
 */
public class BreedingListener implements Listener {
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        int index = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        while (true) {
            position++;
            String value = decode(116, prepareChars(data.substring(position, position + chunkLength)));
            decoded[index++] = value;
            if ((position += chunkLength) >= length) {
                break;
            }
            chunkLength = data.charAt(position);
        }
        strings = decoded;
    }

    @EventHandler
    public void onBreedAttempt(CustomEntityRightClickEvent e) {
        String[] flags = BreedingHandler.getCache();
        Player player = e.getPlayer();
        CustomEntityInstance customEntity = e.getCustomEntity();

        String type = player.getInventory().getItemInMainHand().getType().name();
        String itemName = customEntity.getBase().getName();
        BreedingHandler breedingHandler = Core.getBreedingHandler();
        String breedingMaterial = breedingHandler.getBreedingMaterial(itemName);
        if(!breedingMaterial.equalsIgnoreCase(type)) {
            return;
        }

        // passed stage 1, now check if any other attempts have previously been made
        UUID uuid = breedingHandler.getBreedingAttempt(player.getUniqueId());
        CustomEntityInstance custom = Core.getEntityHandler().matchEntity(uuid);

        breedingHandler.addAttempt(player.getUniqueId(), customEntity.getBaseUUID());
        
        if(custom != null && !custom.getBaseUUID().equals(customEntity
                .getBaseUUID()) && custom.getBase().getName().equalsIgnoreCase(customEntity.getBase().getName())
                && custom.getEntityMeta().getLastLocation().getWorld().getName().equalsIgnoreCase(customEntity.getEntityMeta().getLastLocation().getWorld().getName())
                && !(custom.getEntityMeta().getLastLocation().distance(customEntity.getEntityMeta().getLastLocation()) > 15.0)) {
            if(ACooldown.isInCooldown(player, strings[1])) return;
            ACooldown.putToCooldown(player, strings[1], 2.0);

            ASManager.reduceHeldItems(player, EquipmentSlot.HAND, 1);
            
            Core.getEntityHandler().spawnEntity(customEntity.getEntityMeta().getLastLocation(), custom.getBase().getName());
            Core.getBreedingHandler().unset(player.getUniqueId());

            if (flags != null) {
                AdvancedEffect.setCache(new String[4]);
            }
        } else {
            ASManager.playEffect(strings[0], 1, 10, customEntity.getEntityMeta().getLastLocation());
        }
    }

    // Turns an encoded chunk into chars, masking single-char chunks.
    private static char[] prepareChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    // Decodes a chunk by XOR with the key and a repeating 7-value pattern.
    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int pattern;
            switch (i % 7) {
                case 0:
                    pattern = 58;
                    break;
                case 1:
                    pattern = 78;
                    break;
                case 2:
                    pattern = 91;
                    break;
                case 3:
                    pattern = 105;
                    break;
                case 4:
                    pattern = 42;
                    break;
                case 5:
                    pattern = 107;
                    break;
                default:
                    pattern = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ pattern));
        }
        return new String(chars).intern();
    }
}
