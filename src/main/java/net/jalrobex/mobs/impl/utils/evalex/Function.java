package net.jalrobex.mobs.impl.utils.evalex;

import java.math.BigDecimal;
import java.util.List;

/**
 * Generic interface for all functions that can be added to an {@link Expression}.
 */
public interface Function extends LazyFunction {

    /**
     * Base implementation of the function evaluation.
     *
     * @param parameters      List of {@link BigDecimal} parameters.
     *
     * @return  A numerical result for the function.
     */
    BigDecimal eval(List<BigDecimal> parameters);
}
