package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerItemConsumeEvent;

public class EatTrigger extends AdvancedTrigger {
    private static final String[] STRINGS;
    
    public EatTrigger() {
        super(STRINGS[0]);
        this.setDescription(STRINGS[1]);
    }
    
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onConsume(final PlayerItemConsumeEvent playerItemConsumeEvent) {
        final Player player = playerItemConsumeEvent.getPlayer();
        final boolean flowGuard = RepeatingTrigger.isFlowGuardSet();
        if (player.isDead() || !player.isValid()) {
            return;
        }
        for (final StackItem stackItem : GetAllRollItems.getMainItems(player)) {
            this.executionBuilder().setAttacker(player).setAttackerMain(true).setEvent(playerItemConsumeEvent).setItemType(stackItem.getRollItemType()).setItem(stackItem.getItem()).buildAndExecute();
            if (!flowGuard) {
                break;
            }
        }
    }
    
    // XORs each character with the key and a position-dependent mask
    private static String decode(final int key, char[] chars) {
        for (int length = chars.length, i = 0; i < length; ++i) {
            int mask = 0;
            switch (i % 7) {
                case 0: {
                    mask = 25;
                    break;
                }
                case 1: {
                    mask = 50;
                    break;
                }
                case 2: {
                    mask = 38;
                    break;
                }
                case 3: {
                    mask = 9;
                    break;
                }
                case 4: {
                    mask = 36;
                    break;
                }
                case 5: {
                    mask = 54;
                    break;
                }
                case 6: {
                    mask = 90;
                    break;
                }
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
    
    private static char[] toChars(String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length < 2) {
            charArray[0] ^= 'Z';
        }
        return charArray;
    }
    
    static {
        final String[] decoded = new String[2];
        int count = 0;
        final String s = "";
        final int length = s.length();
        char chunk = '\u0003';
        int index = -1;
        while (true) {
            decoded[count++] = decode(115, toChars(s.substring(++index, index + chunk)));
            if ((index += chunk) >= length) {
                break;
            }
            chunk = s.charAt(index);
        }
        STRINGS = decoded;
    }
}
