package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class SetMaxCatchTimeEffect extends AdvancedEffect {
    private static final String[] setMaxCatchTimeStrings;

    public SetMaxCatchTimeEffect(JavaPlugin plugin) {
        super(plugin, setMaxCatchTimeStrings[2], setMaxCatchTimeStrings[1], setMaxCatchTimeStrings[0]);
        this.addArgument(0, Integer.class);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] arguments) {
        PlayerFishEvent event = (PlayerFishEvent) task.getBuilder().getEvent();
        int waitTime = ASManager.parseInt(arguments[0]);
        event.getHook().setMaxWaitTime(waitTime);
        return true;
    }

    static {
        String[] strings = new String[3];
        int index = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\n';
        int offset = -1;
        // every chunk after the first is preceded by a character holding its length
        while (true) {
            offset++;
            String decoded = SetMaxCatchTimeEffect.decryptString(24, SetMaxCatchTimeEffect.stringToChars(packed.substring(offset, offset + chunkLength)));
            strings[index++] = decoded;
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        setMaxCatchTimeStrings = strings;
    }

    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x51);
        }
        return chars;
    }

    private static String decryptString(int key, char[] chars) {
        int length = chars.length;
        int i = 0;
        while (length > i) {
            char c = chars[i];
            chars[i] = (char) (c ^ (key ^ (switch (i % 7) {
                case 0 -> 'k';
                case 1 -> 'L';
                case 2 -> 'z';
                case 3 -> 'n';
                case 4 -> '\u0017';
                case 5 -> '\u0001';
                default -> 'Q';
            })));
            ++i;
        }
        return new String(chars).intern();
    }
}
