/*
 * Adapts an eager binary operator to the lazy interface by returning a LazyNumber that evaluates
 * both operands and passes the results to the subclass's eval(BigDecimal, BigDecimal).
 */
package net.jalrobex.mobs.impl.utils.evalex;

import java.math.BigDecimal;

/**
 * Base implementation of an operator whose lazy eval delegates to the abstract eager eval
 * method.
 */
public abstract class AbstractOperator extends AbstractLazyOperator implements Operator {
    protected AbstractOperator(String oper, int precedence, boolean leftAssoc) {
        super(oper, precedence, leftAssoc);
    }

    protected AbstractOperator(String oper, int precedence, boolean leftAssoc, boolean booleanOperator) {
        super(oper, precedence, leftAssoc, booleanOperator);
    }

    @Override
    public Expression.LazyNumber eval(Expression.LazyNumber v1, Expression.LazyNumber v2) {
        return new Expression.LazyNumber() {
            @Override
            public BigDecimal eval() {
                // Operands are evaluated left then right on every call, with no caching and no
                // short-circuit, so getString repeats the work.
                return AbstractOperator.this.eval(v1.eval(), v2.eval());
            }

            @Override
            public String getString() {
                return String.valueOf(AbstractOperator.this.eval(v1.eval(), v2.eval()));
            }
        };
    }
}
