package net.jalrobex.mobs.impl.utils.hooks.plugins;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flags;

import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.hooks.PluginHookInstance;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class WorldGuardHook extends PluginHookInstance {
  public boolean canBuild(Player p, Location loc) {
    try {
      if (p.isOp()) return true;
      // Building is allowed if either the build flag or the block-break flag permits it.
      if (!WorldGuard.getInstance().getPlatform()
          .getRegionContainer().createQuery()
          .testState(BukkitAdapter.adapt(loc), WorldGuardPlugin.inst().wrapPlayer(p), Flags.BUILD)
          && !WorldGuard.getInstance().getPlatform()
          .getRegionContainer().createQuery()
          .testState(BukkitAdapter.adapt(loc), WorldGuardPlugin.inst().wrapPlayer(p), Flags.BLOCK_BREAK)) return false;
    } catch (Exception ex) {
      ex.printStackTrace();
      ASManager.getInstance()
          .getLogger()
          .warning(
              messages[2] + Bukkit.getPluginManager().getPlugin(messages[3]).getDescription().getVersion() + messages[1]);
      return false;
    }
    return true;
  }

  @Override
  public String getName() {
    return messages[0];
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  private static final String[] messages;

  // Decodes the obfuscated message table, segment by segment, in two passes with different keys.
  static {
    String[] decoded = new String[4];
    int index = 0;
    String packed = "";
    int packedLength = "".length();
    char segmentLength = '\u000e';
    int offset = -1;
    outer:
    while (true) {
      int key = 25;
      offset++;
      String segment = packed.substring(offset, offset + segmentLength);
      int pass = -1;
      while (true) {
        String value = decodeString(key, toCharBuffer(segment));
        switch (pass) {
          case 0:
            decoded[index++] = value;
            if ((offset += segmentLength) < packedLength) {
              segmentLength = packed.charAt(offset);
              break;
            }
            break outer;
          default:
            decoded[index++] = value;
            if ((offset += segmentLength) < packedLength) {
              segmentLength = packed.charAt(offset);
              continue outer;
            }
            packed = "";
            packedLength = ""
                .length();
            segmentLength = '\u0018';
            offset = -1;
            break;
        }
        key = 104;
        offset++;
        segment = packed.substring(offset, offset + segmentLength);
        pass = 0;
      }
    }
    messages = decoded;
  }

  private static char[] toCharBuffer(String string) {
    char[] data = string.toCharArray();
    if (data.length < 2)
      data[0] = (char) (data[0] ^ '~');
    return data;
  }

  private static String decodeString(int key, char[] data) {
    for (int i = 0; i < data.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 24;
          break;
        case 1:
          mask = 26;
          break;
        case 2:
          mask = 66;
          break;
        case 3:
          mask = 113;
          break;
        case 4:
          mask = 82;
          break;
        case 5:
          mask = 39;
          break;
        default:
          mask = 126;
          break;
      }
      data[i] = (char) (data[i] ^ (key ^ mask));
    }
    return new String(data).intern();
  }
}
