/*
 * Holds a condition check's outcome: the applied type, the originally requested type and an
 * optional result. getResult returns the condition itself for ALLOW, STOP, CONTINUE and FORCE, and
 * the stored object for ADD and REMOVE.
 */
package net.jalrobex.mobs.impl.commons.effects.conditions;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;

/**
 * Holder for the result of a condition check.
 */
public class ConResult {
  private final ConditionType condition;
  private final ConditionType originalConditionType;
  private final Object result;

  /**
   * Built once at class load from a char array passed through decodeString with base value 95.
   */
  private static final String KEY = decodeString(95, decodeChars(""));
  public ConResult(ConditionType condition, Object result, ConditionType originalCondition) {
    this.condition = condition;
    String key = ConditionType.getKey();
    this.originalConditionType = originalCondition;
    this.result = result;


    // ConditionType's static key is overwritten by each new instance while AdvancedEffect's cache
    // stays null.
    if (AdvancedEffect.getCache() == null) {
      ConditionType.setKey(KEY);
    }
  }

  public ConditionType getOriginalCondition() {
    return this.originalConditionType;
  }

  public ConditionType getCondition() {
    return this.condition;
  }

  public Object getResult() {
    switch (this.condition) {
      case ALLOW:
      case STOP:
      case CONTINUE:
      case FORCE:
        return this.condition;
      case ADD:
      case REMOVE:
        return this.result;
    }
    // Constants not listed above report null.
    return null;
  }


  private static char[] decodeChars(String obfuscatedChars) {
    final char[] chars = obfuscatedChars.toCharArray();

    if (chars.length < 2) {
      chars[0] ^= (char) 13;
    }

    return chars;
  }

  private static String decodeString(int xor, char[] str) {
    char[] result = str;
    for (int i = 0, resultLength = result.length; i < resultLength; i++) {
      char[] obfuscatedChars = result;
      int xorKey = xor;

      int currentChar = i;
      char currentObfuscatedChar = obfuscatedChars[currentChar];

      int xorMod;
      // Each char is XORed with the base value combined with a constant picked by its index modulo
      // 7, so the pattern repeats every seven positions; the array is rewritten in place and the
      // interned String returned.
      switch (i % 7) {
        default:
          xorMod = 13;
          break;
        case 5:
          xorMod = 123;
          break;
        case 4:
          xorMod = 18;
          break;
        case 3:
          xorMod = 61;
          break;
        case 2:
          xorMod = 96;
          break;
        case 1:
          xorMod = 59;
          break;
        case 0:
          xorMod = 68;
          break;
      }

      char resultChar = (char) (currentObfuscatedChar ^ (xorKey ^ xorMod));
      obfuscatedChars[currentChar] = resultChar;
    }

    return new String(result).intern();
  }
}
