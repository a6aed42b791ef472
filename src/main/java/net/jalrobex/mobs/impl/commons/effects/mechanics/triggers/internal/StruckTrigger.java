package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageEvent;

public class StruckTrigger extends AdvancedTrigger {

    private static final String[] decodedStrings;

    // Builds the encoded string table chunk by chunk.
    static {
        final String[] decodedStrings2 = new String[3];
        int n = 0;
        String s = "";
        int length = ""
                .length();
        char c = '\u0006';
        int n2 = -1;
        while (true) {
            ++n2;
            final String s2 = decode(35, prepare(s.substring(n2, n2 + c)));
            decodedStrings2[n++] = s2;
            if ((n2 += c) >= length) {
                break;
            }
            c = s.charAt(n2);
        }
        decodedStrings = decodedStrings2;
    }
    
    public StruckTrigger() {
        super(decodedStrings[0]);
        this.setDescription(decodedStrings[2]);
    }
    
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(final EntityDamageEvent entityDamageEvent) {
        final boolean mob = RepeatingTrigger.secondaryFlag();
        if (entityDamageEvent.getCause() != EntityDamageEvent.DamageCause.LIGHTNING) {
            return;
        }
        if (!(entityDamageEvent.getEntity() instanceof LivingEntity)) {
            return;
        }
        if (entityDamageEvent.getEntity().hasMetadata(decodedStrings[1])) {
            return;
        }
        final LivingEntity victim = (LivingEntity)entityDamageEvent.getEntity();
        for (final StackItem stackItem : GetAllRollItems.getMainItems(victim)) {
            this.executionBuilder().setVictim(victim).setAttackerMain(false).setEvent(entityDamageEvent).setItemType(stackItem.getRollItemType()).setItem(stackItem.getItem()).buildAndExecute();
            if (!mob) {
                break;
            }
        }
    }

    private static char[] prepare(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 0x42;
        }
        return charArray;
    }

    private static String decode(final int key, final char[] charArray) {
        for (int i = 0; i < charArray.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 30;
                    break;
                case 2:
                    mask = 89;
                    break;
                case 3:
                    mask = 33;
                    break;
                case 4:
                    mask = 4;
                    break;
                case 5:
                    mask = 48;
                    break;
                default:
                    mask = 66;
                    break;
            }
            charArray[i] = (char)(charArray[i] ^ (key ^ mask));
        }
        return new String(charArray).intern();
    }
}
