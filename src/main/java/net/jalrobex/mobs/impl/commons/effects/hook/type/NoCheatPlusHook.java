package net.jalrobex.mobs.impl.commons.effects.hook.type;

import java.util.logging.Logger;

import net.jalrobex.mobs.impl.commons.effects.EffectsHandler;
import net.jalrobex.mobs.impl.commons.effects.hook.AntiCheatHook;
import net.jalrobex.mobs.impl.utils.ASManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class NoCheatPlusHook implements AntiCheatHook {

    @Override
    public boolean isPresent() {
        return Bukkit.getPluginManager().getPlugin(encodedStrings[0]) != null;
    }

    @Override
    public boolean isRunning() {
        return Bukkit.getPluginManager().isPluginEnabled(encodedStrings[0]);
    }





    @Override
    public void register() {
        if (!isPresent() || !isRunning()) return;

        final Logger logger = ASManager.getInstance().getLogger();
        logger.info(encodedStrings[1]);

        EffectsHandler.getAntiCheatHooks().put(encodedStrings[0], this);
    }

    @Override
    public boolean exemptDebug(@NotNull Player player) {
        ASManager.getInstance().getLogger().info(encodedStrings[3] + player.getName() + encodedStrings[2]);

        return exempt(player);
    }

    @Override
    public boolean exempt(@NotNull Player player) {
        if (!isRunning()) return false;

        fr.neatmonster.nocheatplus.hooks.NCPExemptionManager.exemptPermanently(player);

        return true;
    }

    @Override
    public void nonExempt(@NotNull Player player) {
        fr.neatmonster.nocheatplus.hooks.NCPExemptionManager.unexempt(player);
    }

    @Override
    public AntiCheatHook getHook() {
        return this;
    }
    private static final String[] encodedStrings;
    // Decodes the string table: each part's length is given by the character before it; the two blocks use different keys
    static {
        String[] decoded = new String[4];
        int decodedIndex = 0;
        String encoded = "";
        int length = ""
                .length();
        char xorKey = '\u000b';
        int i = -1;
        outerLoop:
        while (true) {
            int key = 86;
            i++;
            String chunk = encoded.substring(i, i + xorKey);
            int state = -1;
            while (true) {
                String res = decodeString(key, toCharBuffer(chunk));
                switch (state) {
                    case 0:
                        decoded[decodedIndex++] = res;
                        if ((i += xorKey) < length) {
                            xorKey = encoded.charAt(i);
                            break;
                        }
                        encodedStrings = decoded;
                        break outerLoop;
                    default:
                        decoded[decodedIndex++] = res;
                        if ((i += xorKey) < length) {
                            xorKey = encoded.charAt(i);
                            continue outerLoop;
                        }
                        encoded = "";
                        length = ""
                                .length();
                        xorKey = '\u0012';
                        i = -1;
                        break;
                }
                key = 64;
                i++;
                chunk = encoded.substring(i, i + xorKey);
                state = 0;
            }
        }
    }
    private static char[] toCharBuffer(String input) {
        // 将字符串转换为字符数组
        char[] charArray = input.toCharArray();

        if (charArray.length < 2) {
            charArray[0] ^= 3;
        }
        return charArray;
    }
    private static String decodeString(int keyChar, char[] subArray) {
        for (int i = 0; i < subArray.length; i++) {
            subArray[i] ^= keyChar ^ switch (i % 7) {
                case 0 -> 0x2a;
                case 1 -> 0x69;
                case 2 -> 0x62;
                case 3 -> 0x7e;
                case 4 -> 0x3d;
                case 5 -> 0x29;
                default -> 0x3;
            };
        }
        return new String(subArray).intern();
    }

}
