/*
 * Holds one configuration flag value whose type is known only at run time. setValue(Object) passes
 * the value to the setter for its type, and getObject returns the first field that is set, checked
 * in this order: double, string, non-zero integer, boolean, list. Setters never clear the other
 * fields, so a second value of another type is kept alongside the first.
 */
package net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass;

import java.util.List;

@SuppressWarnings("ALL")
public class EntityBaseFlagValue {

    private Boolean bool;
    private String string;
    private int integer;
    private Double doubleValue;
    private List<String> list;

    /**
     * Call only after a boolean was set, because unboxing a null bool throws NullPointerException.
     */
    public boolean getBool() {
        return this.bool;
    }

    public int getInteger() {
        return this.integer;
    }

    public String getString() {
        return this.string;
    }

    public Double getDouble() {
        return this.doubleValue;
    }

    public void setValue(double value, boolean isDouble) {
        this.doubleValue = value;
    }

    public EntityBaseFlagValue setValue(boolean value) {
        this.bool = value;
        return this;
    }

    public void setValue(String value) {
        this.string = value;
    }

    public void setValue(int value) {
        this.integer = value;
    }

    public void setList(List<String> list) {
        this.list = list;
    }

    public EntityBaseFlagValue setValue(Object value) {
        if(value instanceof Double) {
            setValue((double) value, true);
        }
        if(value instanceof String) {
            setValue((String) value);
        }
        if(value instanceof Integer) {
            setValue((int) value);
        }
        if(value instanceof Boolean) {
            setValue((boolean) value);
        }
        if(value instanceof List) {
            setList((List<String>) value);
        }
        return (this);
    }

    public Object getObject() {
        if(this.doubleValue != null) {
            return this.doubleValue;
        }
        if(this.string != null) {
            return this.string;
        }
        // A stored 0 looks the same as no integer. For example, after setValue(0) and then
        // setValue(true), getObject returns true.
        if(this.integer != 0) {
            return this.integer;
        }
        if(this.bool != null) {
            return this.bool;
        }
        if(this.list != null) {
            return this.list;
        }
        return 0;
    }
}
