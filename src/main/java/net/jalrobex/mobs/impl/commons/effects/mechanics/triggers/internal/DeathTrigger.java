package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.RollItemType;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class DeathTrigger extends AdvancedTrigger {
    public DeathTrigger() {
        super(encodedStrings[0]);
        setComboEnabled(true);
        setDescription(encodedStrings[3]);
    }
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDeath(EntityDamageByEntityEvent e) {
        boolean isRepeating = RepeatingTrigger.isRepeating();
        if (e.getCause().name().contains(encodedStrings[1])) return;
        if (!(e.getEntity() instanceof LivingEntity)) return;
        if (!(e.getDamager() instanceof LivingEntity)) return;
        if (e.getEntity().hasMetadata(encodedStrings[2])) return;
        if (e.getCause().equals(EntityDamageEvent.DamageCause.THORNS)) return;

        LivingEntity attacker = (LivingEntity) e.getDamager();
        LivingEntity victim = (LivingEntity) e.getEntity();
        if ((victim.getHealth() - e.getFinalDamage()) > 0) return;

        if (victim instanceof Player && ASManager.hasTotem(((Player) victim))) return;

        for (StackItem it : GetAllRollItems.get(victim)) {
            boolean soulboundOnly = it.rollItemType.equals(RollItemType.OTHER);
            executionBuilder()
                    .setAttacker(attacker)
                    .setVictim(victim)
                    .setAttackerMain(false)
                    .setEvent(e)
                    .setItemType(it.getRollItemType())
                    .setItem(it.getItem())
                    .setSoulboundOnly(soulboundOnly)
                    .buildAndExecute();
            if (isRepeating) break;
        }
    }

    private static final String[] encodedStrings;
    static {
        encodedStrings = decodeArray();
    }

    // Decodes the string table, which is stored in two encoded blocks with different seeds.
    private static String[] decodeArray() {
        final int totalCount = 4;

        final String[] result = new String[totalCount];
        int count = 0;
        String str = "";
        int strLength = str.length();
        char partLength = '\u0005';
        int seed = 50;
        int i = -1;
        boolean secondBlock = false;

        while (true) {
            i++;
            String part = str.substring(i, i + partLength);
            result[count++] = decodePart(seed, preparePartName(part));
            if ((i += partLength) < strLength) {
                partLength = str.charAt(i);
                continue;
            }
            if (secondBlock) {
                break;
            }
            str = "";
            strLength = str.length();
            partLength = '\t';
            i = -1;
            seed = 79;
            secondBlock = true;
        }

        return result;
    }

    private static char[] preparePartName(String part) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char)(chars[0] ^ 55);
        }
        return chars;
    }

    private static String decodePart(int seed, char[] chars) {
        for (int xorPos = 0; chars.length > xorPos; xorPos++) {
            int key;
            switch (xorPos % 7) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 65;
                    break;
                case 4:
                    key = 33;
                    break;
                case 5:
                    key = 1;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[xorPos] = (char)(chars[xorPos] ^ (seed ^ key));
        }
        return new String(chars).intern();
    }
}
