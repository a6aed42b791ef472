package net.jalrobex.mobs.impl.commons.effects.mechanics.targets.internal;

import java.util.Collections;
import java.util.HashMap;

import net.jalrobex.mobs.impl.commons.effects.actions.execution.ExecutionTask;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetArgument;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetResults;
import net.jalrobex.mobs.impl.commons.effects.mechanics.targets.TargetType;

import org.bukkit.Location;

public class AddTarget extends TargetType {

    private static final String[] labels;

    public AddTarget() {
        super(labels[0]);
    }

    @Override
    public TargetResults getTargets(String abilityName, String input, ExecutionTask task) {
        HashMap<TargetArgument, String> args = classifyTarget(input);
        double x = Double.parseDouble(args.getOrDefault(TargetArgument.X, labels[1]));
        AdvancedEffect[] effects = VictimTarget.getEffects();
        double y = Double.parseDouble(classifyTarget(input).getOrDefault(TargetArgument.Y, labels[1]));
        double z = Double.parseDouble(classifyTarget(input).getOrDefault(TargetArgument.Z, labels[1]));
        Location loc = task.getBuilder().getMain().getLocation().clone().add(x, y, z);
        TargetResults results = TargetResults.builder().targetLocations(Collections.singletonList(loc)).build();

        if (AdvancedEffect.getEffects() == null)
            VictimTarget.setEffects(new AdvancedEffect[3]);
        return results;
    }

    // decodes the stored labels
    static {
        String[] ans = new String[2];
        int index = 0;
        String str = "";
        int n = str.length();
        char c = '\u0003';
        int ii = -1;
        do {
            ii++;
            char[] cArr = str.substring(ii, ii + c).toCharArray();
            if (cArr.length < 2) {
                cArr[0] = (char)(cArr[0] ^ 108);
            }
            int xor = 37;
            for (int i = 0, accId = cArr.length; i < accId; i++) {
                char ch = cArr[i];
                char newChar;
                switch (i % 7) {
                    case 0:
                        newChar = (char)(ch ^ (xor ^ 123));
                        cArr[i] = newChar;
                        break;
                    case 1:
                        newChar = (char)(ch ^ (xor ^ 84));
                        cArr[i] = newChar;
                        break;
                    case 2:
                        newChar = (char)(ch ^ (xor ^ 78));
                        cArr[i] = newChar;
                        break;
                    case 3:
                        newChar = (char)(ch ^ (xor ^ 61));
                        cArr[i] = newChar;
                        break;
                    case 4:
                        newChar = (char)(ch ^ (xor ^ 62));
                        cArr[i] = newChar;
                        break;
                    case 5:
                        newChar = (char)(ch ^ (xor ^ 30));
                        cArr[i] = newChar;
                        break;
                    default:
                        newChar = (char)(ch ^ (xor ^ 108));
                        cArr[i] = newChar;
                        break;
                }
            }
            ans[index++] = new String(cArr).intern();
            ii += c;
            if (ii >= n)
                break;
            c = str.charAt(ii);
        } while (true);
        labels = ans;
    }
}
