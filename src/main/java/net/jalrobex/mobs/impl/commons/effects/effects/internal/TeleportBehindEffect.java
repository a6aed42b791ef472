package net.jalrobex.mobs.impl.commons.effects.effects.internal;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class TeleportBehindEffect extends AdvancedEffect {
    private static final String[] effectStrings;

    // Decodes the effect's strings from length-prefixed parts
    static {
        String encoded = "";
        int encodedLength = "".length();
        String[] decoded = new String[3];
        int count = 0;
        int partLength = '\u000f';
        int position = -1;
        while (true) {
            position++;
            decoded[count++] = decode(encoded.substring(position, position + partLength), 114);
            if ((position += partLength) >= encodedLength) {
                break;
            }
            partLength = encoded.charAt(position);
        }
        effectStrings = decoded;
    }

    public TeleportBehindEffect(JavaPlugin javaPlugin) {
        super(javaPlugin, effectStrings[0], effectStrings[1], effectStrings[2]);
    }

    @Override
    public boolean executeEffect(ExecutionTask executionTask, LivingEntity livingEntity, String[] args) {
        LivingEntity otherEntity = getOtherEntity(livingEntity, executionTask);
        int mode = ApplyPotionEffect.getMode();
        Location location = otherEntity.getLocation();
        float yaw = location.getYaw() + 90.0f;
        if (yaw < 0.0f) {
            yaw += 360.0f;
        }
        double cos = Math.cos(Math.toRadians(yaw));
        double sin = Math.sin(Math.toRadians(yaw));
        Location behind = new Location(location.getWorld(), location.getX() - cos, location.getY(), location.getZ() - sin, location.getYaw(), location.getPitch());
        if (!ASManager.isAir(behind.getBlock())) return true;
        PlayerTeleportEvent.TeleportCause teleportCause = PlayerTeleportEvent.TeleportCause.UNKNOWN;
        livingEntity.teleport(behind, teleportCause);
        if (mode == 0) {
            AdvancedEffect.setModeStrings(new String[1]);
        }
        return true;
    }

    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 118;
        }
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0: {
                    mask = (int)'\"';
                    break;
                }
                case 1: {
                    mask = (int)'~';
                    break;
                }
                case 2: {
                    mask = (int)'~';
                    break;
                }
                case 3: {
                    mask = (int)'D';
                    break;
                }
                case 4: {
                    mask = (int)'`';
                    break;
                }
                case 5: {
                    mask = (int)'F';
                    break;
                }
                default: {
                    mask = (int)'v';
                }
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
