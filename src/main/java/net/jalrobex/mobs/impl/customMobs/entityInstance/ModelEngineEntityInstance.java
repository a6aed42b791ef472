package net.jalrobex.mobs.impl.customMobs.entityInstance;

import com.ticxo.modelengine.api.ModelEngineAPI;
import com.ticxo.modelengine.api.animation.property.IAnimationProperty;
import com.ticxo.modelengine.api.model.ActiveModel;
import com.ticxo.modelengine.api.model.ModeledEntity;

import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.customMobs.CustomEntityHandler;
import net.jalrobex.mobs.impl.customMobs.entityBuilders.subclass.EntityBaseFlag;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;

public class ModelEngineEntityInstance extends CustomEntityInstance {
    ModeledEntity modeledEntity;
    private ActiveModel model;

    private final static String[] lookupStrings;

    static {
        // Two packed blobs of length-prefixed chunks, each decoded with its own key
        String[] decoded = new String[5];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int offset = -1;
        outer: while (true) {
            int key = 13;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                String value = decodeXorString(key, toXorChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        lookupStrings = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '"';
                        offset = -1;
                        break;
                }
                key = 104;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }

    public ModelEngineEntityInstance(String entityType) {
        super(entityType);
    }

    public ModeledEntity getModeledEntity() {
        return modeledEntity;
    }

    @Override
    public void spawn(Location location) {
        super.spawn(location);

        String modelName = getBase().getBaseFlag(EntityBaseFlag.MODELENGINE) + "";
        model = ModelEngineAPI.createActiveModel(modelName);
        if (model == null) {
            kill();
            getPluginInstance().getLogger()
                    .warning(lookupStrings[3] + modelName + lookupStrings[1]);
            remove();
            return;
        }
        model.setCanHurt(getBase().isHostile());

        modeledEntity = ModelEngineAPI.getOrCreateModeledEntity(getEntityMeta().getBaseEntity());

        modeledEntity.addModel(model, true);

        getEntityMeta().setBaseEntity((LivingEntity) modeledEntity.getBase().getOriginal());

        if (AdvancedEffect.getCachedFlags() == null) {
            CustomEntityInstance.setCachedEffects(new AdvancedEffect[1]);
        }
    }

    @Override
    public void kill() {
        super.kill();

        tryRemovingModel(true);
    }

    private void tryRemovingModel(boolean playDeath) {
        AdvancedEffect[] advancedEffects = CustomEntityInstance.getCachedEffects();
        if (model == null)
            return;

        try {
            if (playDeath) {
                IAnimationProperty deathAnimation = model.getAnimationHandler().getAnimation(lookupStrings[4]);
                model.getAnimationHandler().playAnimation(deathAnimation, true);
            }
            if (!playDeath || advancedEffects != null) {
                model.destroy();
            }
        } catch (Exception e) {
            model.destroy();
        }
        try {
            Bukkit.getScheduler().runTaskLater(CustomEntityHandler.getCustomEntityHandler().getPluginInstance(), () -> {
                model.destroy();
            }, 20L);
        } catch (Exception e2) {
            // ignored
        }
    }

    @Override
    public void remove() {
        super.remove();
        tryRemovingModel(false);
    }

    @Override
    public void setAsDisplay(Location location) {
        Bukkit.broadcastMessage(lookupStrings[2]);
    }

    @Override
    public void processAnimation() {
    }

    public void playAttack() {
        try {
            IAnimationProperty attackAnimation = model.getAnimationHandler().getAnimation(lookupStrings[0]);
            model.getAnimationHandler().playAnimation(attackAnimation, true);
        }catch(Exception ex) {
            // ignore exception
        }
    }


    private static Exception wrapException(Exception exception) {
        return exception;
    }
    private static char[] toXorChars(String str) {
        char[] c = str.toCharArray();
        if (c.length < 2) {
            c[0] = (char) (c[0] ^ 55);
        }
        return c;
    }

    private static String decodeXorString(int key, char[] x) {
        char[] y = x;
        for  (int i = 0; i < y.length; i++) {
            int keyPart = switch (i % 7) {
                case 0 -> 5;
                case 1 -> 35;
                case 2 -> 113;
                case 3 -> 79;
                case 4 -> 99;
                case 5 -> 107;
                default -> 55;
            };
            y[i] = (char) (y[i] ^ (key ^ keyPart));
        }
        return new String(x).intern();
    }
}
