package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class AttackMobTrigger extends AdvancedTrigger {
    private static final String[] strings;

    public AttackMobTrigger() {
        super(strings[1]);
        setDescription(strings[0]);
        setComboEnabled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void playerHitMob(EntityDamageByEntityEvent e) {
        boolean continueLoop = RepeatingTrigger.shouldContinueLoop();
        if (!(e.getEntity() instanceof LivingEntity)) {
            return;
        }

        if (e.getEntity() instanceof Player) {
            return;
        }

        if (e.getEntity().hasMetadata(strings[4])) {
            return;
        }

        if (!(e.getDamager() instanceof LivingEntity)) {
            return;
        }

        if (e.getEntityType() == EntityType.ARMOR_STAND) {
            return;
        }

        if (e.getCause().equals(EntityDamageEvent.DamageCause.THORNS)) {
            return;
        }

        LivingEntity attacker = (LivingEntity) e.getDamager();
        LivingEntity defendant = (LivingEntity) e.getEntity();

        if (e.getCause().name().equalsIgnoreCase(strings[3]) && defendant.hasMetadata(strings[2])) {
            return;
        }

        addCombo(attacker.getUniqueId());

        for (StackItem stackItem : GetAllRollItems.getMainItems(attacker)) {
            executionBuilder()
                    .setAttacker(attacker)
                    .setVictim(defendant)
                    .setAttackerMain(true)
                    .setEvent(e)
                    .setItemType(stackItem.getRollItemType())
                    .setItem(stackItem.getItem())
                    .buildAndExecute();
            if (!continueLoop) break;
        }
    }
    // Decodes the packed string constants of this class
    static {
        String[] decoded = new String[5];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '$';
        int position = -1;
        outer:
        while (true) {
            int key = 120;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                String value = decryptString(key, prepareChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0006';
                        position = -1;
                        break;
                }
                key = 77;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        strings = decoded;
    }

    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    private static String decryptString(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 81;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 92;
                    break;
                case 4:
                    mask = 107;
                    break;
                case 5:
                    mask = 26;
                    break;
                default:
                    mask = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
