/*
 * Runs the trigger's effects when a living entity blocks part of a hit from another living entity
 * with a shield and survives it. The handler's checks run in order and any failed one ends it: a
 * victim tagged with metadata under STRINGS[0] is skipped, as is a hit with no BLOCKING damage or
 * one that would kill. The defender's main items plus its off-hand item each get one execution,
 * with the damager as attacker and the defender as victim, unless
 * RepeatingTrigger.processesAllItems() is false. STRINGS is filled by the static block.
 */
package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import java.util.List;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.RollItemType;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

public class ShieldBlockTrigger extends AdvancedTrigger {

    public ShieldBlockTrigger() {
        super(STRINGS[2]);
        setDescription(STRINGS[1]);
    }

    static {
        // Unpacks the length-prefixed, XOR-encoded string table.
        String[] decodedStrings = new String[3];
        int stringIndex = 0;
        String packed = "";
        int length = ""
                .length();
        char partLength = '\t';
        int offset = -1;
        while (true) {
            offset++;
            String decoded = decode(42, toMaskedChars(packed.substring(offset, offset + partLength)));
            decodedStrings[stringIndex++] = decoded;
            if ((offset += partLength) >= length) {
                break;
            }
            partLength = packed.charAt(offset);
        }

        STRINGS = decodedStrings;
    }

    private static final String[] STRINGS;

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void playerHitPlayer(EntityDamageByEntityEvent e) {
        boolean processAll = RepeatingTrigger.processesAllItems();
        if (!(e.getEntity() instanceof LivingEntity)) {
            return;
        }

        if (e.getEntity().hasMetadata(STRINGS[0])) {
            return;
        }

        // Bukkit reports the shield's reduction under the BLOCKING modifier; zero means nothing
        // was blocked, so the hit was not a shield block.
        if (e.getDamage(EntityDamageEvent.DamageModifier.BLOCKING) == 0) {
            return;
        }

        if (!(e.getDamager() instanceof LivingEntity)) {
            return;
        }

        LivingEntity attacker = (LivingEntity) e.getDamager();
        LivingEntity defender = (LivingEntity) e.getEntity();

        // Uses final damage after all modifiers: health 10 with final damage 4 leaves 6 and
        // proceeds, while final damage 10 leaves 0 and ends here, so a killing blow never fires
        // the trigger.
        if (defender.getHealth() - e.getFinalDamage() <= 0) {
            return;
        }

        // The list returned here must accept add for the off-hand entry below.
        List<StackItem> items = GetAllRollItems.getMainItems(defender);
        // Appended after the main items, so when only the first item runs, the off-hand item is
        // used only if getMainItems returned nothing.
        items.add(new StackItem(defender.getEquipment().getItemInOffHand(), RollItemType.OFFHAND));
        for (StackItem item : items) {
            executionBuilder()
                    .setAttacker(attacker)
                    .setVictim(defender)
                    .setAttackerMain(true)
                    .setEvent(e)
                    .setItemType(item.getRollItemType())
                    .setItem(item.getItem())
                    .buildAndExecute();
            if (!processAll)
                break;
        }
    }

    private static char[] toMaskedChars(String part) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    /**
     * Each char is XORed with key ^ mask; with key 42 at index 0, mask 67 gives 42 ^ 67 = 105.
     */
    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 41;
                    break;
                case 3:
                    mask = 113;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 9;
                    break;
                default:
                    mask = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
