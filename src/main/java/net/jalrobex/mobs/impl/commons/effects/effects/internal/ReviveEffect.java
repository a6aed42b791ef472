package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ReviveEffect extends AdvancedEffect {
    private static final String[] reviveStrings;

    public ReviveEffect(JavaPlugin plugin) {
        super(plugin, reviveStrings[1], reviveStrings[0], reviveStrings[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity entity, String[] arguments) {
        EntityDamageEvent event = (EntityDamageEvent) task.getBuilder().getEvent();
        Location lastLocation = event.getEntity().getLocation().clone();
        new BukkitRunnable() {
            @Override
            public void run() {
                task.getDamageHandler().revive(event.getEntity(), lastLocation);
            }
        }.runTask(EffectsHandler.getInstance());
        return true;
    }

    static {
        String[] strings = new String[3];
        int index = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\u0010';
        int offset = -1;
        // every chunk after the first is preceded by a character holding its length
        while (true) {
            offset++;
            String decoded = ReviveEffect.decryptString(48, ReviveEffect.stringToChars(packed.substring(offset, offset + chunkLength)));
            strings[index++] = decoded;
            if ((offset += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        reviveStrings = strings;
    }

    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 125);
        }
        return chars;
    }

    private static String decryptString(int key, char[] chars) {
        int length = chars.length;
        int i = 0;
        while (length > i) {
            char c = chars[i];
            chars[i] = (char) (c ^ (key ^ (switch (i % 7) {
                case 0 -> '\u0018';
                case 1 -> 'l';
                case 2 -> '\u000f';
                case 3 -> 'D';
                case 4 -> 'p';
                case 5 -> ']';
                default -> '}';
            })));
            ++i;
        }
        return new String(chars).intern();
    }
}
