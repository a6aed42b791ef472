/*
 * Lets a unary operator fit the binary operator interface. Both eval overloads reject a second
 * operand with an ExpressionException; otherwise they pass the first operand to evalUnary. The
 * error message is built once at class load by the local decodeString, which XORs each char with a
 * seven-entry mask table and the key 21.
 */
package net.jalrobex.mobs.impl.utils.evalex;

import java.math.BigDecimal;

/**
 * Base implementation for a unary operator that simply checks that only the
 * expected single (left) operand is given. Operators that extend this should just define the
 * operation by implementing the {@link #evalUnary(BigDecimal)} method.
 */
public abstract class AbstractUnaryOperator extends AbstractOperator {

    /**
     * Set at class load, before any operator can throw it.
     */
    private static final String errorMessage = decodeString(21, toDecodeChars(""));

    protected AbstractUnaryOperator(String oper, int precedence, boolean leftAssoc) {
        super(oper, precedence, leftAssoc);
    }

    public abstract BigDecimal evalUnary(BigDecimal v1);

    @Override
    public Expression.LazyNumber eval(Expression.LazyNumber v1, Expression.LazyNumber v2) {
        // The check runs when the LazyNumber is built, not when it is evaluated, so a stray second
        // operand fails early.
        try {
            if (v2 != null)
                throw new Expression.ExpressionException(errorMessage);
        } catch (Expression.ExpressionException e) {
            // rethrow returns its argument unchanged, so the same exception propagates to the
            // caller.
            throw rethrow(e);
        }
        return new Expression.LazyNumber() {
            @Override
            public BigDecimal eval() {
                // v1 is evaluated on every call; nothing is cached.
                return evalUnary(v1.eval());
            }

            @Override
            public String getString() {
                return String.valueOf(evalUnary(v1.eval()));
            }
        };
    }

    @Override
    public BigDecimal eval(BigDecimal v1, BigDecimal v2) {
        try {
            if (v2 != null)
                throw new Expression.ExpressionException(errorMessage);
        } catch (Expression.ExpressionException e) {
            throw rethrow(e);
        }
        // v1 goes straight to evalUnary, so handling a null operand is left to the subclass.
        return evalUnary(v1);
    }

    private static Expression.ExpressionException rethrow(Expression.ExpressionException e) {
        return e;
    }

    private static char[] toDecodeChars(String s) {
        char[] chars = s.toCharArray();
        // Longer arrays pass through unchanged; shorter ones have only index 0 altered.
        if (chars.length < 2) {
            chars[0] ^= 0x59;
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
                // Position 7 wraps to the index 0 mask, so the table covers strings of any length.
                int num = i % 7;
                int mask;
                switch (num) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 96;
                        break;
                    case 3:
                        mask = 107;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 95;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                char ch = chars[i];
                ch ^= mask;
                // Because the key is XORed after the mask, applying the same key and table again
                // restores the input.
                ch ^= initCh;
                chars[i] = ch;
                i++;
            }
            break;
        }

        return new String(chars).intern();
    }
}
