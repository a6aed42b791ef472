/*
 * Sends a chat message to the player's open mob editor when that editor is waiting for typed
 * input, and cancels the event so the message is not broadcast. Messages from other players, or
 * while no request is pending, pass through untouched.
 */
package net.jalrobex.mobs.impl.customMobs.creator.listeners;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreation;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreatorHandler;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        String message = event.getMessage();
        String pending = FButtonClick.getPendingLabel();
        Player player = event.getPlayer();
        MobCreation editor = MobCreatorHandler.getHandler().getEditor(player.getUniqueId());

        // Players who are not editing a mob chat normally.
        if (editor==null)
            return;

        if (!editor.hasChatRequest()) return;

        // AsyncPlayerChatEvent fires off the main server thread, so the editor receives the text
        // asynchronously.
        editor.fulfillChatRequest(message);
        event.setCancelled(true);
        if (pending != null) {
            AdvancedEffect.setFlags(new String[2]);
        }
    }
}
