/*
 * Tracks one editor's session in the mob creator: who is editing, what kind of edit is active,
 * which part is selected, a base flag and whether part-moving is on. A new state starts in IDLE
 * with moving off; the editor, part and base flag stay null until their setters run. Choosing a
 * part also highlights it on the displayed mob, so the session lookup depends on the editor UUID
 * already being set. The effects array is static and shared by every instance.
 */
package net.jalrobex.mobs.impl.customMobs.creator.states;

import java.util.UUID;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.creator.MobCreatorHandler;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.EntityBaseFlag;

public class EditorState {
    public EditorState() {
        AdvancedEffect[] effects = EditorState.getEffects();
        this.movePartEditor = false;
        this.editType = EditType.IDLE;
        if (AdvancedEffect.getStrings() == null) {
            EditorState.setEffects(new AdvancedEffect[1]);
        }
    }

    public EditType getEditType() {
        return this.editType;
    }

    public UUID getEditor() {
        return this.editor;
    }

    public String getPart() {
        return this.partBeingEdited;
    }

    public boolean isEditingMoving() {
        return this.movePartEditor;
    }

    public void setMovePartEditor(boolean movePartEditor) {
        this.movePartEditor = movePartEditor;
    }

    public void setEditType(EditType editType) {
        this.editType = editType;
    }

    public EntityBaseFlag getBaseFlag() {
        return this.baseFlag;
    }

    public void setBaseFlag(EntityBaseFlag entityBaseFlag) {
        this.baseFlag = entityBaseFlag;
    }

    public void setPart(String partBeingEdited) {
        this.partBeingEdited = partBeingEdited;
        AdvancedEffect[] effects = EditorState.getEffects();
        // The editor is found through the shared handler by the stored UUID, so setEditor must run
        // before setPart.
        MobCreatorHandler.getHandler().getEditor(this.editor).getDisplayedMob().highlightPart(partBeingEdited);
        if (effects != null) {
            AdvancedEffect.setStrings(new String[4]);
        }
    }

    public void setEditor(UUID editor) {
        this.editor = editor;
    }

    /**
     * Static, so setting it replaces the array seen by every EditorState.
     */
    public static void setEffects(AdvancedEffect[] effects) {
        EditorState.effects = effects;
    }

    public static AdvancedEffect[] getEffects() {
        return effects;
    }

    private EditType editType;
    private UUID editor;
    private String partBeingEdited;
    private EntityBaseFlag baseFlag;
    private boolean movePartEditor;
    private static AdvancedEffect[] effects;

    static {
        if (getEffects() != null) {
            setEffects(new AdvancedEffect[1]);
        }
    }

}
