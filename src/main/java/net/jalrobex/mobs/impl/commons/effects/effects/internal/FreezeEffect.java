/*
 * Freezes a living entity for a number of ticks given in the first argument. Players are handled
 * through frozenPlayers, which maps each player's UUID to an expiry time in milliseconds. The
 * onWalk handler cancels a move to a different block while that expiry is in the future. Other
 * entities get vanilla freeze ticks plus maximum Slowness instead. Expired player entries are
 * removed only when that player next moves to another block.
 */
package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import java.util.HashMap;
import java.util.UUID;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class FreezeEffect extends AdvancedEffect {
    /**
     * Shared state between executeEffect, which adds and removes entries, and onWalk, which reads
     * and prunes them. The values are wall-clock millisecond deadlines.
     */
    private final HashMap<UUID, Long> frozenPlayers = new HashMap<>();

    public FreezeEffect(JavaPlugin plugin) {
        super(plugin, decodedStrings[0], decodedStrings[2], decodedStrings[1]);
    }

    @Override
    public boolean executeEffect(ExecutionTask task, LivingEntity livingEntity, String[] args) {
        // The duration is in ticks. For players it is converted at 50 ms per tick.
        int time = ASManager.parseInt(args[0]);

        if (livingEntity instanceof Player) {
            // A zero or negative duration unfreezes a player at once.
            if (time <= 0) {
                this.frozenPlayers.remove(livingEntity.getUniqueId());
                return true;
            }

            // Add to frozen players
            if (this.frozenPlayers.remove(livingEntity.getUniqueId()) == null) {
                this.frozenPlayers.put(livingEntity.getUniqueId(), System.currentTimeMillis() + time * 50L);
            }
            return true;
        }

        // Non-players take the duration as ticks directly. Slowness amplifier 127 is used with the
        // ambient and particle flags both off. There is no time <= 0 shortcut here.
        livingEntity.setFreezeTicks(time);
        livingEntity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, time, 127, false, false));
        return true;
    }

    @EventHandler
    public void onWalk(PlayerMoveEvent e) {
        // Fast exit so that ordinary movement costs nothing while nobody is frozen.
        if (this.frozenPlayers.isEmpty()) return;

        // Moves inside the same block, such as turning the head or small shifts, are never
        // blocked.
        if (ASManager.sameBlock(e.getFrom(), e.getTo())) return;

        Long requiredCancelTime = this.frozenPlayers.get(e.getPlayer().getUniqueId());
        if (requiredCancelTime == null) return;

        // An expired deadline is pruned here and the move is allowed.
        if (requiredCancelTime < System.currentTimeMillis()) {
            this.frozenPlayers.remove(e.getPlayer().getUniqueId());
            return;
        }

        // Cancels the move and also sets the destination to the origin, which pins the player to
        // the block they came from.
        e.setCancelled(true);
        e.setTo(e.getFrom());

    }

    private static final String[] decodedStrings;
    static {
        String[] strings = new String[3];
        int index = 0;
        String value = "";
        int valueSize = value.length();
        int charSize = 6;
        int position = -1;
        while (true) {
            position++;
            String extractedString = value.substring(position, position += charSize);
            char[] chars = extractedString.toCharArray();
            if (chars.length < 2)
                chars[0] ^= 0x29;
            strings[index++] = decString(95, chars);
            if (position >= valueSize)
                break;
            charSize = value.charAt(position);
        }
        decodedStrings = strings;
    }
    private static String decString(int i, char[] chars) {
        int length = chars.length;
        int s = i;
        int n = 0;
        while (true) {
            int k = length;
            char[] crypChars = chars;
            int crypKey = s;
            length = k;
            if (k <= n)
                return new String(chars).intern();
            switch (n % 7) {
                case 0: i = 91;
                break;
                case 1: i = 26;
                break;
                case 2: i = 60;
                break;
                case 3: i = 50;
                break;
                case 4: i = 46;
                break;
                case 5: i = 119;
                break;
                default: i = 41;
                break;
            }
            crypChars[n] = (char)(crypChars[n] ^ s ^ i);
            n++;
        }
    }
}
