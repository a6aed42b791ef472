/*
 * Holds the name, parameter count and boolean flag shared by lazy functions, upper-casing the name
 * so lookups ignore case. It also keeps a static guard counter that its static block moves from 0
 * to 11. AbstractFunction reads that counter while gathering arguments.
 */
package net.jalrobex.mobs.impl.utils.evalex;

import java.util.Locale;

/**
 * Base implementation of a {@link LazyFunction}.
 */
public abstract class AbstractLazyFunction implements LazyFunction {
    protected String name;
    protected int numParams;
    protected boolean booleanFunction;

    protected AbstractLazyFunction(String name, int numParams) {
        this(name, numParams, false);
    }

    protected AbstractLazyFunction(String name, int numParams, boolean booleanFunction) {
        // Locale.ROOT keeps the upper-casing the same under any default locale.
        this.name = name.toUpperCase(Locale.ROOT);
        this.numParams = numParams;
        this.booleanFunction = booleanFunction;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getNumParams() {
        return numParams;
    }

    @Override
    public boolean numParamsVaries() {
        // Any negative count, such as -1, marks a function that accepts a varying number of
        // parameters.
        return numParams < 0;
    }

    @Override
    public boolean isBooleanFunction() {
        return booleanFunction;
    }

    private static int guardState;
    public static void setGuardState(int guardState) {
        AbstractLazyFunction.guardState = guardState;
    }

    public static int getGuardState() {
        return AbstractLazyFunction.guardState;
    }
    static {
        // guardState starts at 0, so computeGuard returns 4 and the state becomes 11.
        if(computeGuard() != 0) setGuardState(11);
    }

    public static int computeGuard() {
        if (getGuardState() == 0) {
            return 4;
        }
        return 0;
    }

}
