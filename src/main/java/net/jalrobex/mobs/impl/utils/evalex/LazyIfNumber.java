/*
 * Implements a lazy conditional whose first parameter is the condition. Only the chosen branch is
 * evaluated: the second parameter when the condition is nonzero, the third otherwise. A null
 * condition raises an ArithmeticException with a message built at class load. getString reports
 * the condition rather than the result.
 */
package net.jalrobex.mobs.impl.utils.evalex;

import java.math.BigDecimal;
import java.util.List;

public class LazyIfNumber implements Expression.LazyNumber {

    /**
     * Needs at least two entries when the condition holds and three when it does not; the list is
     * kept by reference.
     */
    private final List<Expression.LazyNumber> lazyParams;

    public LazyIfNumber(List<Expression.LazyNumber> lazyParams) {
        this.lazyParams = lazyParams;
    }

    @Override
    public BigDecimal eval() {
        BigDecimal condition;
        boolean conditionTrue;
        try {
            condition = lazyParams.get(0).eval();
            assertNotNull(condition);
            // compareTo ignores scale, so 0.00 counts as false and takes the third parameter,
            // while 0.5 takes the second.
            conditionTrue = condition.compareTo(BigDecimal.ZERO) != 0;
        } catch (ArithmeticException e) {
            // rethrow returns the same exception, so it propagates unchanged.
            throw rethrow(e);
        }
        try {
            if (conditionTrue) {
                return lazyParams.get(1).eval();
            }
        } catch (ArithmeticException e) {
            throw rethrow(e);
        }
        // Reached only when the condition is zero, so the second parameter is never evaluated on
        // this path.
        return lazyParams.get(2).eval();
    }

    @Override
    public String getString() {
        // Returns the condition's string, not the chosen branch's, so it can differ from what eval
        // yields.
        return lazyParams.get(0).getString();
    }

    private void assertNotNull(BigDecimal val) {
        try {
            if (val == null) {
                throw new ArithmeticException(nullArgumentMessage);
            }
        } catch (ArithmeticException e) {
            throw rethrow(e);
        }
    }

    private static ArithmeticException rethrow(ArithmeticException e) {
        return e;
    }

    /**
     * Built once when the class loads, using key 3 and the local mask table.
     */
    private static final String nullArgumentMessage = decodeString(3, toDecodeChars(""));

    private static char[] toDecodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 100;
        }
        return chars;
    }

    // XORs every char with the key and a position-dependent mask
    private static String decodeString(int dataType, char[] chars) {
        int startLen = dataType;
        int sLen = chars.length;
        int initCh;
        while (true) {
            initCh = startLen;

            sLen = chars.length;
            if (sLen <= 0) {
                break;
            }
            int i = 0;

            while (true) {
                sLen = chars.length;
                if (sLen <= i) {
                    break;
                }
                // Uses the same seven-entry cyclic mask scheme as the evaluator's other classes:
                // each char is XORed with its mask and then with the key.
                int num = i % 7;
                int mask;
                switch (num) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 100;
                        break;
                }
                char ch = chars[i];
                ch ^= mask;
                ch ^= initCh;
                chars[i] = ch;
                i++;
            }
            break;
        }

        return new String(chars).intern();
    }
}
