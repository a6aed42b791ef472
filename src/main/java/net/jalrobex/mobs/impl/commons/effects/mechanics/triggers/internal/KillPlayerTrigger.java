package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;

public class KillPlayerTrigger extends AdvancedTrigger
{

    private static final String[] strings;

    // Decodes two length-prefixed string tables, each with its own key
    static {
        String[] decoded = new String[4];
        int index = 0;
        String data = "";
        int length = "".length();
        char chunk = '\u000b';
        int pos = -1;
        while (true) {
            pos++;
            decoded[index++] = decode(101, toChars(data.substring(pos, pos + chunk)));
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = data.charAt(pos);
        }
        data = "";
        length = ""
                .length();
        chunk = '.';
        pos = -1;
        while (true) {
            pos++;
            decoded[index++] = decode(9, toChars(data.substring(pos, pos + chunk)));
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = data.charAt(pos);
        }
        strings = decoded;
    }

    public KillPlayerTrigger()
    {
        super(strings[0]);

        setDescription(strings[2]);
        setComboEnabled(true);
    }

    @EventHandler( priority = EventPriority.HIGHEST, ignoreCancelled = true )
    public void onMobDeath(EntityDamageByEntityEvent event) {
        boolean iterate = RepeatingTrigger.shouldContinue();

        if (!(event.getEntity() instanceof Player))return;

        if (event.getEntity().hasMetadata(strings[1]))return;

        if (!(event.getDamager() instanceof LivingEntity))return;

        if (event.getCause().equals(EntityDamageEvent.DamageCause.THORNS))return;

        LivingEntity killer = (LivingEntity) event.getDamager();
        Player victim = (Player) event.getEntity();

        if (victim.getHealth() - event.getFinalDamage() > 0)return;

        if (victim.isBlocking() && event.getFinalDamage() <= 0)return;

        ItemStack itemInMainHand = victim.getEquipment().getItemInMainHand();
        ItemStack itemInOffHand = victim.getEquipment().getItemInOffHand();

        if (itemInMainHand.getType().name().equalsIgnoreCase(strings[3]) || itemInOffHand.getType().name
                ().equalsIgnoreCase(strings[3]))return;

        resetCombo(victim.getUniqueId());

        for (StackItem stackItem : GetAllRollItems.getMainItems(killer)) {
            executionBuilder()
                    .setAttacker(killer)
                    .setVictim(victim)
                    .setAttackerMain(true)
                    .setEvent(event)
                    .setItemType(stackItem.getRollItemType())
                    .setItem(stackItem.getItem())
                    .buildAndExecute();

            if (!iterate) {
                return;
            }
        }


    }

    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 45;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 9;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 43;
                    break;
                default:
                    mask = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
