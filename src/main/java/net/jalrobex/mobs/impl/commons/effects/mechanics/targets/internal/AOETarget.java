package net.jalrobex.mobs.impl.commons.effects.mechanics.targets.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetArgument;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetResults;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetType;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.AreaUtils;

import org.bukkit.entity.LivingEntity;

public class AOETarget extends TargetType {

    private static final String[] labels;

    public AOETarget() {
        super(labels[2]);
    }

    @Override
    public TargetResults getTargets(String abilityName, String input, ExecutionTask task) {
        if(input == null) {
            task.reportIssue(abilityName, labels[0]);
            return TargetResults.builder().build();
        }
        HashMap<TargetArgument, String> args = classifyTarget(input);
        int radius = ASManager.parseInt(args.getOrDefault(TargetArgument.RADIUS, ""));
        RadiusTarget targetType = RadiusTarget.valueOf(args.getOrDefault(TargetArgument.TARGET, labels[1]).toUpperCase(Locale.ROOT));
        List<LivingEntity> players = new ArrayList<>();
        LivingEntity main = task.getBuilder().getMain();
        if(targetType.equals(RadiusTarget.UNDAMAGEABLE)) {
            players = AreaUtils.getPlayersInRadius(radius, main,true,false,false);
        } else if(targetType.equals(RadiusTarget.DAMAGEABLE)) {
            players = AreaUtils.getPlayersInRadius(radius, main,true,true,false);
        } else if(targetType.equals(RadiusTarget.ALL)) {
            players = AreaUtils.getPlayersInRadius(radius, main,false,false,false);
        } else if(targetType.equals(RadiusTarget.MOBS)) {
            players = AreaUtils.getPlayersInRadius(radius, main,false,false,true);
        }
        return TargetResults.builder().targetList(players).build();
    }

    // decodes the stored labels
    static {
        String[] ans = new String[3];
        int index = 0;
        String str = "";
        int n = str.length();
        char c = 15;
        int ii = -1;
        while (true) {
            ii++;
            char[] cArray = str.substring(ii, ii + (int) c).toCharArray();

            if (cArray.length < 2) {
                cArray[0] ^= 3;
            }
            int xor = 12;

            for (int i = 0, len = cArray.length; len > i; i++) {

                char currentChar = cArray[i];
                int keyModulo = i % 7;
                char replacementChar;

                switch (keyModulo) {

                    case 0:
                        replacementChar = (char) (currentChar ^ (xor ^ '\u0079'));
                        cArray[i] = replacementChar;
                        break;

                    case 1:
                        replacementChar = (char) (currentChar ^ (xor ^ '\u007a'));
                        cArray[i] = replacementChar;
                        break;

                    case 2:
                        replacementChar = (char) (currentChar ^ (xor ^ '9'));
                        cArray[i] = replacementChar;
                        break;

                    case 3:
                        replacementChar = (char) (currentChar ^ (xor ^ '4'));
                        cArray[i] = replacementChar;
                        break;

                    case 4:
                        replacementChar = (char) (currentChar ^ (xor ^ 'g'));
                        cArray[i] = replacementChar;
                        break;


                    case 5:
                        replacementChar = (char) (currentChar ^ (xor ^ '\u000e'));
                        cArray[i] = replacementChar;
                        break;

                    default:
                        replacementChar = (char) (currentChar ^ (xor ^ '\u0003'));
                        cArray[i] = replacementChar;
                        break;
                }
            }
            ans[index++] = new String(cArray).intern();
            ii += (int) c;
            if (ii >= n) {
                break;
            }
            c = str.charAt(ii);
        }

        labels = ans;
    }
}
