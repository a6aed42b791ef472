/*
 * Stores an animation frame index and a tick-style counter, both starting at zero. The setters
 * accept any int without checks, so callers decide the ranges and how to advance them.
 */
package net.jalrobex.mobs.impl.customMobs.entityInstance.meta;

public class EntityAnimation {
    private int currentAnimationFrame = 0, timeSinceLastAnimation = 0;

    public int getCurrentAnimationFrame() {
        return currentAnimationFrame;
    }

    public int getTimeSinceLastAnimation() {
        return timeSinceLastAnimation;
    }

    public void setCurrentAnimationFrame(int currentAnimationFrame) {
        this.currentAnimationFrame = currentAnimationFrame;
    }

    public void setTimeSinceLastAnimation(int timeSinceLastAnimation) {
        this.timeSinceLastAnimation = timeSinceLastAnimation;
    }
}
