package net.jalrobex.mobs.impl.customMobs.creator.controller;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreation;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreatorHandler;
import net.jalrobex.mobs.impl.customMobs.creator.gui.CreatorMenu;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputType;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.PartType;
import net.jalrobex.mobs.impl.customMobs.utils.SkullCreator;
import net.jalrobex.mobs.impl.utils.items.ItemBuilder;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class MovePartController implements Listener {
   private static int guard;
   private static final String[] STRINGS;

   // Builds the string table from the encoded chunks
   static {
      String[] decoded = new String[38];
      int index = 0;
      String encoded = "";
      int length = "".length();
      char chunkLength = '\u0004';
      setEditGuard(120);
      int position = -1;
      outer: while (true) {
         int key = 25;
         position++;
         String chunk = encoded.substring(position, position + chunkLength);
         int stage = -1;
         while (true) {
            String value = decodeString(key, toChars(chunk));
            switch (stage) {
               case 0:
                  decoded[index++] = value;
                  if ((position += chunkLength) < length) {
                     chunkLength = encoded.charAt(position);
                     break;
                  }
                  STRINGS = decoded;
                  break outer;
               default:
                  decoded[index++] = value;
                  if ((position += chunkLength) < length) {
                     chunkLength = encoded.charAt(position);
                     continue outer;
                  }
                  encoded = "";
                  length = "".length();
                  chunkLength = '\t';
                  position = -1;
                  break;
            }
            key = 5;
            position++;
            chunk = encoded.substring(position, position + chunkLength);
            stage = 0;
         }
      }
   }

   @EventHandler
   public void onRightClick(PlayerInteractAtEntityEvent event) {
      int guardCode = getGuardCode();
      this.onRightClick(new PlayerInteractEvent(event.getPlayer(), Action.RIGHT_CLICK_BLOCK, event.getPlayer().getItemInHand(), event.getPlayer().getLocation().getBlock(), BlockFace.DOWN));
      if (guardCode != 0) {
         AdvancedEffect.setGuardArgs(new String[5]);
      }

   }

   @EventHandler
   public void onRightClick(PlayerInteractEvent event) {
      int guard = getEditGuard();
      if (event.getAction().equals(Action.RIGHT_CLICK_AIR) || event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
         Player player = event.getPlayer();
         MobCreation editor = MobCreatorHandler.getHandler().getEditor(player.getUniqueId());
         if (editor != null) {
            ItemStack item = event.getItem();
            if (item != null) {
               if (!editor.getState().isEditingMoving()) {
                  return;
               }

               event.setCancelled(true);
               String direction = NBTapi.get(STRINGS[3], item);
               String action = NBTapi.get(STRINGS[37], item);
               if (action != null && action.equalsIgnoreCase(STRINGS[0])) {
                  editor.openEditor(player);
                  player.sendMessage(CreatorMenu.color(STRINGS[10]));
                  return;
               }

               if (direction != null) {
                  String name = direction.split("")[0];
                  String axis = null;
                  double step = player.isSneaking() ? 0.01D : 0.1D;
                  byte choice = -1;
                  switch (name.hashCode()) {
                     case -677145915:
                        if (name.equals(STRINGS[5])) {
                           choice = 4;
                           if (guard == 0) {
                              break;
                           }
                        }
                        break;
                     case 3739:
                        if (name.equals(STRINGS[13])) {
                           choice = 2;
                           if (guard == 0) {
                              break;
                           }
                        }
                        break;
                     case 3089570:
                        if (name.equals(STRINGS[28])) {
                           choice = 3;
                           if (guard == 0) {
                              break;
                           }
                        }
                        break;
                     case 3317767:
                        if (name.equals(STRINGS[9])) {
                           choice = 0;
                           if (guard == 0) {
                              break;
                           }
                        }
                        break;
                     case 108511772:
                        if (name.equals(STRINGS[33])) {
                           choice = 1;
                           if (guard == 0) {
                              break;
                           }
                        }
                        break;
                     case 2121976803:
                        if (name.equals(STRINGS[7])) {
                           choice = 5;
                        }
                  }

                  double offset = 0.0D;
                  switch (choice) {
                     case 0:
                        offset = editor.getMob().getPart(editor.getState().getPart()).getOffset(PartType.BODY).getZ() - step;
                        axis = STRINGS[36];
                        break;
                     case 1:
                        offset = editor.getMob().getPart(editor.getState().getPart()).getOffset(PartType.BODY).getZ() + step;
                        axis = STRINGS[36];
                        break;
                     case 2:
                        offset = editor.getMob().getPart(editor.getState().getPart()).getOffset(PartType.BODY).getY() + step;
                        axis = STRINGS[4];
                        break;
                     case 3:
                        offset = editor.getMob().getPart(editor.getState().getPart()).getOffset(PartType.BODY).getY() - step;
                        axis = STRINGS[4];
                        break;
                     case 4:
                        offset = editor.getMob().getPart(editor.getState().getPart()).getOffset(PartType.BODY).getX() + step;
                        axis = STRINGS[32];
                        break;
                     case 5:
                        offset = editor.getMob().getPart(editor.getState().getPart()).getOffset(PartType.BODY).getX() - step;
                        axis = STRINGS[32];
                  }

                  editor.set(ChatInputType.EDIT_MOVE, axis + "" + offset);
               }
            }

         }
      }
   }

   public static void toggleForPlayer(Player player) {
      int guardCode = getGuardCode();
      MobCreation editor = MobCreatorHandler.getHandler().getEditor(player.getUniqueId());
      int counter = guardCode;
      boolean editingMoving = editor.getState().isEditingMoving();
      if (editingMoving) {
         editor.openEditor(player);
      } else {
         editor.getState().setMovePartEditor(true);
         player.sendMessage(CreatorMenu.color(STRINGS[27]));
         player.getInventory().setItem(0, NBTapi.addNBTTag(STRINGS[3], STRINGS[26], (new ItemBuilder(SkullCreator.itemFromBase64(STRINGS[18]))).setName(CreatorMenu.color(STRINGS[23])).addLoreLine(CreatorMenu.color(STRINGS[1])).toItemStack()));
         player.getInventory().setItem(1, NBTapi.addNBTTag(STRINGS[3], STRINGS[2], (new ItemBuilder(SkullCreator.itemFromBase64(STRINGS[31]))).setName(CreatorMenu.color(STRINGS[6])).addLoreLine(CreatorMenu.color(STRINGS[14])).toItemStack()));
         player.getInventory().setItem(2, NBTapi.addNBTTag(STRINGS[3], STRINGS[8], (new ItemBuilder(SkullCreator.itemFromBase64(STRINGS[19]))).setName(CreatorMenu.color(STRINGS[15])).addLoreLine(CreatorMenu.color(STRINGS[24])).toItemStack()));
         player.getInventory().setItem(3, NBTapi.addNBTTag(STRINGS[3], STRINGS[16], (new ItemBuilder(SkullCreator.itemFromBase64(STRINGS[21]))).setName(CreatorMenu.color(STRINGS[34])).addLoreLine(CreatorMenu.color(STRINGS[24])).toItemStack()));
         player.getInventory().setItem(4, NBTapi.addNBTTag(STRINGS[3], STRINGS[17], (new ItemBuilder(SkullCreator.itemFromBase64(STRINGS[29]))).setName(CreatorMenu.color(STRINGS[25])).addLoreLine(CreatorMenu.color(STRINGS[24])).toItemStack()));
         player.getInventory().setItem(5, NBTapi.addNBTTag(STRINGS[3], STRINGS[12], (new ItemBuilder(SkullCreator.itemFromBase64(STRINGS[11]))).setName(CreatorMenu.color(STRINGS[20])).addLoreLine(CreatorMenu.color(STRINGS[24])).toItemStack()));
         player.getInventory().setItem(6, NBTapi.addNBTTag(STRINGS[37], STRINGS[35], (new ItemBuilder(Material.PAPER)).setName(CreatorMenu.color(STRINGS[22])).toItemStack()));
         player.getInventory().setItem(8, NBTapi.addNBTTag(STRINGS[37], STRINGS[0], (new ItemBuilder(Material.BARRIER)).setName(CreatorMenu.color(STRINGS[30])).toItemStack()));
         if (AdvancedEffect.getGuardArgs() == null) {
            counter++;
            setEditGuard(counter);
         }
      }

   }

   public static void setEditGuard(int value) {
      guard = value;
   }

   public static int getEditGuard() {
      return guard;
   }

   public static int getGuardCode() {
      return getEditGuard() == 0 ? 103 : 0;
   }

   private static char[] toChars(String value) {
      char[] chars = value.toCharArray();
      if (chars.length < 2) {
         chars[0] ^= 0x40;
      }
      return chars;
   }

   private static String decodeString(int key, char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int mask;
         switch (i % 7) {
            case 0:
               mask = 115;
               break;
            case 1:
               mask = 30;
               break;
            case 2:
               mask = 40;
               break;
            case 3:
               mask = 25;
               break;
            case 4:
               mask = 45;
               break;
            case 5:
               mask = 11;
               break;
            default:
               mask = 64;
               break;
         }
         chars[i] = (char) (chars[i] ^ (key ^ mask));
      }

      return (new String(chars)).intern();
   }

}
