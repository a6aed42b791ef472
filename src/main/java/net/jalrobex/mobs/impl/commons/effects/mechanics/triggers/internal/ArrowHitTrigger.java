package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.ProjectileHitEvent;

public class ArrowHitTrigger extends AdvancedTrigger {
    private static final String[] strings;

    public ArrowHitTrigger() {
        super(strings[2]);
        setDescription(strings[3]);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onHit(ProjectileHitEvent e) {
        boolean continueLoop = RepeatingTrigger.shouldContinueLoop();
        if (!(e.getEntity().getShooter() instanceof LivingEntity)) {
            return;
        }

        LivingEntity attacker = ((LivingEntity) e.getEntity().getShooter());
        LivingEntity hit = e.getHitEntity() instanceof LivingEntity ? (LivingEntity) e.getHitEntity() : null;

        if (hit == null && e.getHitBlock() == null) {
            return;
        }

        Location location = hit != null ? hit.getLocation() : e.getHitBlock() != null ? e.getHitBlock().getLocation() : e.getEntity().getLocation();

        for (StackItem stackItem : GetAllRollItems.getMainItems(attacker)) {
            executionBuilder()
                    .setAttacker(attacker)
                    .processVariables(strings[1] + (location.getX() + 0.5) + "" + (location.getY() + 0.5) + "" + (location.getZ() + 0.5), strings[4] + (e.getHitBlock() != null ? e.getHitBlock().getType().name() : strings[0]))
                    .setVictim(hit)
                    .setAttackerMain(true)
                    .setEvent(e)
                    .setBlock(e.getHitBlock())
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
        char chunkLength = '\u0004';
        int position = -1;
        outer:
        while (true) {
            int key = 17;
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
                        chunkLength = '*';
                        position = -1;
                        break;
                }
                key = 39;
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
            chars[0] ^= 0x22;
        }
        return chars;
    }

    private static String decryptString(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 87;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 74;
                    break;
                case 3:
                    mask = 57;
                    break;
                case 4:
                    mask = 119;
                    break;
                case 5:
                    mask = 108;
                    break;
                default:
                    mask = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
