/*
 * Holds a pending chat prompt: which online player is asked, what kind of input is expected and a
 * description of what to type. The player is stored as a UUID and resolved to a live Player only
 * when init() runs, so a request can be created before it is shown. init() sends the prompt as
 * four chat lines: two blank lines, then lines taken from a three-entry message table. That table
 * is built once, when the class loads, by the static initializer and its two helpers.
 */
package net.jalrobex.mobs.impl.customMobs.creator.requests;

import java.util.UUID;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.creator.gui.CreatorMenu;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ChatInputRequest {
    private ChatInputType type;
    private String desc;
    /**
     * Stored as a UUID rather than a Player so the request holds no entity reference;
     * Bukkit.getPlayer resolves it in init().
     */
    private UUID player;

    public ChatInputRequest(UUID player, ChatInputType type, String desc) {
        boolean flag = ChatInputType.getFlag();
        this.type = type;
        this.desc = desc;
        this.player = player;
        if (AdvancedEffect.getStrings() == null) {
            ChatInputType.setFlag(!flag);
        }
    }

    public ChatInputType getType() {
        return this.type;
    }

    public String getDesc() {
        return this.desc;
    }

    public UUID getPlayer() {
        return this.player;
    }

    /**
     * Bukkit.getPlayer returns null for an offline player, and the assert only checks that when
     * assertions are enabled.
     */
    public void init() {
        Player player = Bukkit.getPlayer(this.player);
        boolean flag = ChatInputType.getFlag();
        assert player != null;
        player.sendMessage(CreatorMenu.color(""));
        player.sendMessage(CreatorMenu.color(""));
        // The description sits between table entries 1 and 0, and each line passes through
        // CreatorMenu.color before sending.
        player.sendMessage(CreatorMenu.color(messages[1] + this.desc + messages[0]));
        player.sendMessage(CreatorMenu.color(messages[2]));
        if (!flag) {
            AdvancedEffect.setStrings(new String[3]);
        }
    }

    /**
     * Filled once at class load with exactly three entries, indexed 0 to 2 by init().
     */
    private static final String[] messages;

    // Decodes the packed message table: each chunk is preceded by its length character.
    static {
        String[] decoded = new String[3];
        int index = 0;
        String packed = "";
        int length = "".length();
        // The first chunk's length is fixed at 8; each later length is the character just before
        // that chunk.
        char chunkLength = '\b';
        int position = -1;
        while (true) {
            // Starting at -1 makes the first pass read from index 0; on later passes this step
            // skips the length character.
            position++;
            String message = deobfuscate(88, toChars(packed.substring(position, position + chunkLength)));
            decoded[index++] = message;
            if ((position += chunkLength) >= length) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        messages = decoded;
    }

    /**
     * A one-character chunk has its lowest bit flipped before the per-character XOR; longer chunks
     * pass through unchanged.
     */
    private static char[] toChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 1;
        }
        return chars;
    }

    /**
     * Each character is XORed with key ^ mask, where the mask repeats every 7 positions; with key
     * 88, index 0 uses 88 ^ 40 = 112, index 6 uses 88 ^ 1 = 89 and index 7 uses 112 again.
     */
    private static String deobfuscate(int key, char[] chars) {
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            switch (i % 7) {
                case 0: {
                    mask = 40;
                    break;
                }
                case 1: {
                    mask = 72;
                    break;
                }
                case 2: {
                    mask = 68;
                    break;
                }
                case 3: {
                    mask = 48;
                    break;
                }
                case 4: {
                    mask = 73;
                    break;
                }
                case 5: {
                    mask = 84;
                    break;
                }
                default: {
                    mask = 1;
                    break;
                }
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
