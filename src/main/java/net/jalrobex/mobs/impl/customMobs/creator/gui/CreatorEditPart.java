package net.jalrobex.mobs.impl.customMobs.creator.gui;

import net.jalrobex.mobs.impl.customMobs.creator.MobCreation;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreatorHandler;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputRequest;
import net.jalrobex.mobs.impl.customMobs.creator.requests.ChatInputType;
import net.jalrobex.mobs.impl.customMobs.creator.states.EditType;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.PartType;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.items.ItemBuilder;
import net.jalrobex.mobs.impl.utils.nbt.NBTapi;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class CreatorEditPart extends CreatorMenu {

  private static final String[] messages;

  static {
    // unpack the menu texts, stored as two packed strings with different keys
    String[] decoded = new String[20];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u000b';
    int index = -1;
    int key = 86;
    boolean secondPart = false;
    while (true) {
      index++;
      String chunk = packed.substring(index, index + chunkLength);
      decoded[count++] = decode(key, toChars(chunk));
      if ((index += chunkLength) < packedLength) {
        chunkLength = packed.charAt(index);
        continue;
      }
      if (secondPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      chunkLength = '\n';
      index = -1;
      key = 106;
      secondPart = true;
    }
    messages = decoded;
  }

  private static CreatorMenu instance;

  public CreatorEditPart(JavaPlugin plugin) {
    super(plugin);
    instance = this;
    setInvName(messages[19]);
  }


  @Override
  void onEditorClick(CreatorClickEvent event) {
    Player player = event.getPlayer();
    ItemStack currentItem = event.getCurrentItem();
    MobCreation creator = MobCreatorHandler.getHandler().getEditor(player.getUniqueId());

    String action = NBTapi.get(messages[11], currentItem);

    if (action != null) {
      if (action.equalsIgnoreCase(messages[5])) {
        CreatorPartsMenu.open(player);
        return;
      }
      if (action.equalsIgnoreCase(messages[4])) {
        player.closeInventory();
        return;
      }
      if (action.equalsIgnoreCase(messages[2])) {
        // rotation is entered through chat
        player.closeInventory();
        creator.addChatRequest(new ChatInputRequest(player.getUniqueId(), ChatInputType.EDIT_ROTATION,
            messages[15] + creator.getState().getPart() + messages[10]
                + creator.getState().getEditType().name() + messages[16]
                + creator.getMob().getPart(creator.getState().getPart())
                .getOffset(PartType.valueOf(creator.getState().getEditType().name())).getEulerStringRotation()
                + messages[6]));
      }
      if (action.equalsIgnoreCase(messages[12])) {
        CreatorEditItem.open(player);
        return;
      }
    }
  }

  public static void open(Player p) {
    String sharedTitle = getSharedTitle();
    MobCreation creator = MobCreatorHandler.getHandler().getEditor(p.getUniqueId());

    Inventory inv = Bukkit.createInventory(null, 27, color(instance.getInvName()));
    int slot = 0;
    for (; slot < 18; slot++) {
      inv.setItem(slot, new ItemStack(ASManager.matchMaterial(messages[7], 1, 15)));
      if (sharedTitle != null) {
        slot++;
        break;
      }
    }
    for (; slot < 27; slot++) {
      inv.setItem(slot, ASManager.matchMaterial(messages[18], 1, 0));
      if (sharedTitle != null) break;
    }

    EditType type = creator.getState().getEditType();
    switch (type) {
      case BODY:
      case SKIN:
      case ARMOR: {
        ItemBuilder builder = new ItemBuilder(ASManager.matchMaterial(messages[8], 1, 3))
            .setName(color(messages[14]));
        ItemStack item = builder.toItemStack();
        item = NBTapi.addNBTTag(messages[11], messages[12], item);
        inv.setItem(0, item);
        if (sharedTitle != null) break;

        CreatorEditItem.miniMenuController(p, inv, color(messages[13]),
            color( messages[9]), color(messages[17]));

        p.openInventory(inv);
        return;
      }
      case HEAD:
      case LEFT_HAND:
      case RIGHT_HAND:
      case LEFT_LEG:
      case RIGHT_LEG:
        break;
      default:
        return;
    }

    PartType part = PartType.valueOf(type.name());

    // rotation
    ItemBuilder builder = new ItemBuilder(Material.COMPASS)
        .setName(color(messages[0]))
        .setLore(color(messages[3] + creator.getMob()
            .getPart(creator.getState().getPart())
            .getOffset(part).getEulerStringRotation()));
    ItemStack item = builder.toItemStack();
    item = NBTapi.addNBTTag(messages[11], messages[2], item);
    inv.setItem(0, item);

    builder = new ItemBuilder(ASManager.matchMaterial(messages[8], 1, 3))
        .setName(color(messages[1]));
    item = builder.toItemStack();
    item = NBTapi.addNBTTag(messages[11], messages[12], item);
    inv.setItem(1, item);
    if (sharedTitle != null) return;

    CreatorEditItem.miniMenuController(p, inv, color(messages[13]),
        color( messages[9]), color(messages[17]));

    p.openInventory(inv);
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x72;
    }
    return chars;
  }

  private static String decode(int key, char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 51;
          break;
        case 1:
          mask = 122;
          break;
        case 2:
          mask = 54;
          break;
        case 3:
          mask = 25;
          break;
        case 4:
          mask = 51;
          break;
        case 5:
          mask = 68;
          break;
        default:
          mask = 114;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }
}
