package net.jalrobex.mobs.impl.utils.evalex;

import java.math.BigDecimal;

/**
 * Base implementation for an operator to be used in an {@link Expression}.
 */
public interface Operator extends LazyOperator {

    /**
     * Implementation of an operator's logic.
     *
     * @param v1 The evaluated value of the left hand side parameter.
     * @param v2 The evaluated value of the right hand side parameter.
     * @return   The numerical result of the operator.
     */
    BigDecimal eval(BigDecimal v1, BigDecimal v2);
}
