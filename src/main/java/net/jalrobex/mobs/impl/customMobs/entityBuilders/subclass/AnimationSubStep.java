/*
 * Holds the rotation angles for one animation step, keyed by part name and then by part type. add
 * stores or replaces one angle, and getOffsetMap hands out the live map rather than a copy.
 */
package net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass;

import java.util.HashMap;

import org.bukkit.util.EulerAngle;

public class AnimationSubStep {

    private HashMap<String, HashMap<PartType, EulerAngle>> offsetMap;

    public AnimationSubStep() {
        this.offsetMap = new HashMap<>();
    }

    public void add(String part, PartType partType, EulerAngle eulerAngle) {
        HashMap<PartType, EulerAngle> steps = (this.offsetMap.computeIfAbsent(part, (key) -> new HashMap<PartType, EulerAngle>()));
        steps.put(partType, eulerAngle);
    }

    /**
     * Unknown parts are not just looked up: an empty map is created and stored for them, so even
     * reads grow offsetMap.
     */
    public HashMap<PartType, EulerAngle> getSteps(String part) {
        return (this.offsetMap.computeIfAbsent(part, (key) -> new HashMap<PartType, EulerAngle>()));
    }

    public HashMap<String, HashMap<PartType, EulerAngle>> getOffsetMap() {
        return offsetMap;
    }
}
