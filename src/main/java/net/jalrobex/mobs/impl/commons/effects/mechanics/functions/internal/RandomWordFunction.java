package net.jalrobex.mobs.impl.commons.effects.mechanics.functions.internal;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.mechanics.functions.FunctionType;

import org.bukkit.entity.LivingEntity;

public class RandomWordFunction
    implements FunctionType {
  private final static String name = decode(87, toChars(""));

  /**
   * Gets the name of this FunctionType.
   *
   * @return FunctionType name
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * Parses this FunctionType.
   *
   * @param stringToParse String to parse the function in
   * @param caster Entity the function is parsed for
   * @return Parsed variable String
   */
  @Override
  public String parse(String stringToParse, LivingEntity caster, ExecutionTask executionTask) {
    String word;
    List<String> words = Arrays.asList(stringToParse.split(""));
    word = words.get(ThreadLocalRandom.current().nextInt(words.size()));
    return word;
  }

  // Decodes the encoded name constant.
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] ^= 0x34;
    }
    return chars;
  }

  private static String decode(int key, char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 47;
          break;
        case 1:
          mask = 79;
          break;
        case 2:
          mask = 10;
          break;
        case 3:
          mask = 124;
          break;
        case 4:
          mask = 96;
          break;
        case 5:
          mask = 24;
          break;
        default:
          mask = 52;
          break;
      }
      chars[i] = (char) (chars[i] ^ (key ^ mask));
    }
    return new String(chars).intern();
  }

}
