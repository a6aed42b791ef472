package net.jalrobex.mobs.impl.commons.effects.mechanics.triggers.internal;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import net.jalrobex.mobs.impl.commons.effects.actions.AdvancedTrigger;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.GetAllRollItems;
import net.jalrobex.mobs.impl.commons.effects.actions.utils.StackItem;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;

public class JumpTrigger extends AdvancedTrigger
{

    private static final String[] strings;

    // Decodes the length-prefixed string table
    static {
        String[] decoded = new String[2];
        int index = 0;
        String data = "";
        int length = ""
                .length();
        char chunk = '\u0004';
        int pos = -1;
        while (true) {
            pos++;
            decoded[index++] = decode(30, toChars(data.substring(pos, pos + chunk)));
            if ((pos += chunk) >= length) {
                break;
            }
            chunk = data.charAt(pos);
        }
        strings = decoded;
    }

    public JumpTrigger()
    {
        super(strings[0]);

        setDescription(strings[1]);
    }

    @EventHandler( priority = EventPriority.HIGHEST )
    public void onJump(PlayerJumpEvent event) {
        boolean iterate = RepeatingTrigger.shouldContinue();

        if (event.getPlayer().isDead() || !event.getPlayer().isValid())return;

        for (StackItem stackItem : GetAllRollItems.getMainItems(event.getPlayer())) {
            executionBuilder()
                    .setAttacker(event.getPlayer())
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
            chars[0] ^= 0x3d;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 77;
                    break;
                case 1:
                    mask = 64;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 117;
                    break;
                case 4:
                    mask = 112;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
