/*
 * Adapts an eager function to the lazy interface. lazyEval wraps the lazy arguments in a
 * LazyNumber that evaluates them on first use, caches the resulting list and hands it to the
 * subclass's eval(List). Argument evaluation is gated on the guard state inherited from
 * AbstractLazyFunction.
 */
package net.jalrobex.mobs.impl.utils.evalex;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Base implementation of a {@link Function}, which also provides a generic evaluation method
 * that simply evaluates all parameters before delegating to the parameter-eager evaluation
 * method.
 *
 * @see #eval(List)
 */
public abstract class AbstractFunction extends AbstractLazyFunction implements Function {
    private static String cachedValue;
    
    public static void setCachedValue(String cachedValue) {
        AbstractFunction.cachedValue = cachedValue;
    }

    public static String getCachedValue() {
        return cachedValue;
    }

    static {
        // Replaces a null cachedValue at class load, so getCachedValue returns non-null until a
        // caller sets null.
        if (getCachedValue() == null) {
            setCachedValue("");
        }
    }

    protected AbstractFunction(String name, int numParams) {
        super(name, numParams);
    }

    protected AbstractFunction(String name, int numParams, boolean booleanFunction) {
        super(name, numParams, booleanFunction);
    }

    @Override
    public Expression.LazyNumber lazyEval(List<Expression.LazyNumber> lazyParams) {
        return new Expression.LazyNumber() {
            private List<BigDecimal> params;
            
            @Override
            public BigDecimal eval() {
                // Both eval and getString call the subclass's eval every time; only the argument
                // list is cached.
                return AbstractFunction.this.eval(getParams());
            }

            @Override
            public String getString() {
                return String.valueOf(AbstractFunction.this.eval(getParams()));
            }

            private List<BigDecimal> getParams() {
                int toReturn = getGuardState();
                // The list is built on the first call and reused after, so each lazy argument is
                // evaluated at most once per returned LazyNumber.
                if (params == null) {
                    params = new ArrayList<>();
                    for (Expression.LazyNumber lazyParam : lazyParams) {
                        // A zero guard returns the list before any argument is evaluated; with the
                        // load-time guard of 11, every argument is evaluated in order.
                        if (toReturn == 0) {
                            return params;
                        }
                        params.add(lazyParam.eval());
                    }
                }

                return params;
            }
        };
    }
}
