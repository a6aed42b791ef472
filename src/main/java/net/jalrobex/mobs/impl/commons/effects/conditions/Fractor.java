/*
 * Evaluates a textual effect condition against a caster and a target and turns it into a ConResult
 * that tells the caller how the effect should go on. getResult lowercases the text and logs it,
 * then parseCondition substitutes variables, splits off the main condition from the outcome part,
 * and checks the comparisons with read, joining several with all-must-pass or any-may-pass rules.
 * getEnding then maps the outcome part to a ConditionType and an optional amount. Keywords and
 * messages come from the STRINGS table built once in the static initialiser, and several steps
 * read the shared flow key from ConditionType, which decides whether loops and comparisons stop
 * early.
 */
package net.jalrobex.mobs.impl.commons.effects.conditions;

import java.util.Locale;
import java.util.logging.Level;

import net.jalrobex.mobs.impl.commons.effects.actions.ActionExecution;
import net.jalrobex.mobs.impl.commons.effects.effects.AdvancedEffect;
import net.jalrobex.mobs.impl.commons.effects.variables.Variables;
import net.jalrobex.mobs.impl.utils.ASManager;
import net.jalrobex.mobs.impl.utils.ColorUtils;
import net.jalrobex.mobs.impl.utils.MathUtils;
import net.jalrobex.mobs.impl.utils.text.Text;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Holds only static members, so every caller shares the same string table and flow-key lookups.
 */
public class Fractor {
    /**
     * Filled once by the static block with 26 entries; every keyword, operator and message below
     * is read from it by fixed index, so the indices must stay matched to that order.
     */
    private static final String[] STRINGS;

    // decodes the packed string table chunk by chunk
    static {
        // Each chunk is read as a length char followed by that many chars, decoded and stored in
        // the next slot; the first pass uses key 122, and after it runs out the loop resets the
        // source and continues with key 100.
        String[] decoded = new String[26];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        // Holds the length of the next chunk; after each chunk the char at the new position
        // becomes the following chunk's length.
        char chunkLength = '"';
        int position = -1;
        outer:
        while (true) {
            int key = 122;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                String value = decode(key, toChars(chunk));
                switch (stage) {
                    case 0:
                        decoded[index++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        // The table is published only after the second pass has stored its last
                        // chunk, so no reader sees a partly filled array.
                        STRINGS = decoded;
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\b';
                        position = -1;
                        break;
                }
                key = 100;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    /**
     * Single-char chunks get an extra xor of their only char with 0x2b before decoding; longer
     * chunks pass through unchanged.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x2b;
        }
        return chars;
    }

    // xors every char with the key and a repeating seven-value mask
    private static String decode(int key, char[] chars) {
        // The mask depends on the position modulo 7 and is combined with the key, so with key 122
        // position 0 uses 122 ^ 122 = 0 and leaves the char as it is, while position 1 uses 122 ^
        // 80 = 42.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 80;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 95;
                    break;
                case 4:
                    mask = 124;
                    break;
                case 5:
                    mask = 58;
                    break;
                default:
                    mask = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning lets equal table entries share one String instance.
        return new String(chars).intern();
    }

    /**
     * Finds the outcome keyword inside a condition; the four keyword checks run in order and the
     * first match wins, so a text holding several keywords gets the earliest one in this list.
     */
    private static ConditionType getOriginalCondition(String condition){
        if(condition.contains(STRINGS[11])){
            return ConditionType.STOP;
        }else if(condition.contains(STRINGS[23])){
            return ConditionType.FORCE;
        }else if(condition.contains(STRINGS[18])){
            return ConditionType.CONTINUE;
        }else if(condition.contains(STRINGS[2])){
            return ConditionType.ALLOW;
        }else{
            if(condition.contains("")){
                if(condition.contains(STRINGS[21])){
                    return ConditionType.REMOVE;
                }
            }else if(condition.contains("")){
                if(condition.contains(STRINGS[21])){
                    condition = condition.replaceAll(" ", "").replace(STRINGS[21], "").replace("", "");
                    if(!StringUtils.isNumeric(condition)){
                        return ConditionType.NONE;
                    }
                    return ConditionType.ADD;
                }
            }
            return ConditionType.NONE;
        }
    }


    /**
     * Entry point: never throws, since any exception inside the try is reported and turned into a
     * STOP result.
     */
    public static ConResult getResult(String condition, LivingEntity caster, LivingEntity target, ActionExecution execution){
        String flowKey = ConditionType.getFlowKey();
        // Trims one leading and one trailing character when the checks match, before parsing.
        if(condition.startsWith("")) condition = condition.substring(1);
        if(condition.endsWith("")) condition = condition.substring(0, condition.length()-1);

        try{
            // Locale.ROOT keeps lowercasing independent of the server locale, so keyword and
            // operator matching behaves the same everywhere.
            condition = condition.toLowerCase(Locale.ROOT);
            debug(STRINGS[15]);
            if(caster != null) debug(STRINGS[8]+caster.getType());
            debug(STRINGS[24]+(target == null ? STRINGS[14] : target.getType()));
            debug(STRINGS[17]+condition+"");

            ConResult result = parseCondition(condition, caster, target, execution);
            // parseCondition returns null when both entities are missing, so the result line is
            // skipped and null is passed on to the caller.
            if(result != null) debug(STRINGS[13]+result.getCondition());

            debug(STRINGS[15]);
            return result;
        }catch (Exception ex){
            ASManager.reportIssue(ex, STRINGS[10] + condition);
            // A failed evaluation yields STOP both as the result and as the original condition,
            // with an empty value.
            ConResult res = new ConResult(ConditionType.STOP, "", ConditionType.STOP);
            // If no flow key is set when an error happens, a one-element array is installed
            // through AdvancedEffect.
            if (flowKey==null) AdvancedEffect.setFlowKey(new String[1]);
            return res;
        }

    }




    /**
     * Returns null only when both entities are null; every other path yields a ConResult built
     * here or by getEnding.
     */
    private static ConResult parseCondition(String condition, LivingEntity caster, LivingEntity target, ActionExecution execution){
        String flowKey = ConditionType.getFlowKey();
        if(caster == null && target == null){
            Bukkit.getLogger().log(Level.SEVERE, STRINGS[1]+condition);
            return null;
        }
        // A missing entity is replaced by the other one, so variable substitution and op messages
        // always have an entity to work with.
        if(target == null) target = caster;
        if(caster == null) caster = target;


        String parsed = Variables.replaceVariables(condition, caster, target, execution);
        debug(STRINGS[12]+parsed+"");

        // Spaces are removed after substitution, so values that the variables inserted are
        // compacted as well.
        parsed = parsed.replace(" ","");

        String[] split = parsed.split("");
        String mainCondition = split[0];
        String further = "";

        // Without an outcome part the condition is rejected: the console is warned, an op caster
        // gets the same text, and STOP is returned with amount 0.
        if(split.length<2) {
            Bukkit.getLogger().warning(STRINGS[10] + parsed + STRINGS[0]);
            if(caster instanceof Player && caster.isOp()){
                caster.sendMessage(Text.modify(STRINGS[20] + parsed + STRINGS[0]));
            }
            return new ConResult(ConditionType.STOP, 0, getOriginalCondition(parsed));
        }else{
            further = split[1];
        }


        // multiple conditions
        if(mainCondition.contains(STRINGS[6])){
            // All parts must pass; the first failing read ends the loop and yields NONE.
            String[] conditions = mainCondition.split(STRINGS[6]);
            boolean prevent = false;
            for (String s : conditions){
                // When no flow key is set, the outcome is taken from the first part itself without
                // reading any comparison.
                if(flowKey == null){
                    return getEnding(s, caster);
                }
                if (!read(s, caster)) {
                    prevent = true;
                    break;
                }
            }
            if(prevent) {
                return new ConResult(ConditionType.NONE, null, getOriginalCondition(parsed));
            }else{
                further = parsed.split("")[1];
                return getEnding(further, caster);
            }
        }else if(mainCondition.contains(STRINGS[7])){
            // Any one passing part is enough; note that the presence check uses STRINGS[7] while
            // the split uses STRINGS[19].
            String[] conditions = mainCondition.split(STRINGS[19]);
            boolean prevent = true;
            for (String s : conditions){
                // With no flow key no part is read, prevent stays true and the result is STOP.
                if(flowKey != null){
                    if (read(s, caster)) {
                        prevent = false;
                        break;
                    }
                }
            }
            if(prevent){
                // Failing every part gives STOP here, while a failed all-must-pass group or single
                // condition gives NONE.
                return new ConResult(ConditionType.STOP, null, getOriginalCondition(parsed));
            }else{
                further = parsed.split("")[1];
                return getEnding(further, caster);

            }
        }else{
            // A single condition runs its outcome only when read returns true, otherwise NONE is
            // returned.
            if (read(mainCondition, caster)) {
                return getEnding(further, caster);
            }else{
                return new ConResult(ConditionType.NONE, null, getOriginalCondition(parsed));
            }
        }
    }

    /**
     * Returns null when no keyword or amount form matches; the player argument is used only to
     * send op messages.
     */
    private static ConResult getEnding(String condition, LivingEntity player) {
        ConResult result = null;

        // Same keyword order as getOriginalCondition, so STOP outranks FORCE, FORCE outranks
        // CONTINUE and CONTINUE outranks ALLOW.
        if (condition.contains(STRINGS[11])) {
            result = new ConResult(ConditionType.STOP, 0, getOriginalCondition(condition));
        }
        else if(condition.contains(STRINGS[23])) {
            result = new ConResult(ConditionType.FORCE, 0, getOriginalCondition(condition));
        }
        else if(condition.contains(STRINGS[18])){
            result = new ConResult(ConditionType.CONTINUE, 0, getOriginalCondition(condition));
        }
        else if(condition.contains(STRINGS[2])){
            result = new ConResult(ConditionType.ALLOW, 0, getOriginalCondition(condition));
        }
        else if (condition.contains("")){
            if(condition.contains(STRINGS[21])){
                condition = condition.replaceAll(" ", "").replace(STRINGS[21], "").replace("", "");
                // A non-numeric amount is reported to an op player and produces NONE rather than
                // an exception.
                if(!StringUtils.isNumeric(condition)){
                    if (player instanceof Player){
                        if(player.isOp()) {
                            player.sendMessage( ColorUtils.format(STRINGS[9] + condition + STRINGS[4]));
                        }
                    }
                    return new ConResult(ConditionType.NONE, null, getOriginalCondition(condition));
                }
                // The amount for the removal form is parsed from the second piece of the split
                // text.
                int amount = ASManager.parseInt(condition.split("")[1].replace("", ""));
                result = new ConResult(ConditionType.REMOVE, amount, getOriginalCondition(condition));
            }
        }
        else if (condition.contains("")){
            if(condition.contains(STRINGS[21])){
                condition = condition.replaceAll(" ", "").replace(STRINGS[21], "").replace("", "");
                if(!StringUtils.isNumeric(condition)){
                    if (player instanceof Player){
                        if(player.isOp()) {
                            player.sendMessage( ColorUtils.format(STRINGS[9] + condition + STRINGS[16]));
                        }
                    }
                    return new ConResult(ConditionType.NONE, null, getOriginalCondition(condition));
                }
                // Here the whole cleaned text is the amount, so a cleaned value of "3" gives ADD
                // with 3.
                result = new ConResult(ConditionType.ADD, ASManager.parseInt(condition), getOriginalCondition(condition));
            }
        }

        return result;
    }

    // compares the conditions
    private static boolean read(String condition, LivingEntity player) {
        String flowKey = ConditionType.getFlowKey();
        boolean result = false;

        if (condition.contains(STRINGS[3])) {
            //greater than or equals
            String[] params = condition.split(STRINGS[3]);
            // Both sides must parse as doubles; for example 10 and 2.5 give 10 >= 2.5, which is
            // true.
            if (MathUtils.isDouble(params[0]) && MathUtils.isDouble(params[1])) {
                double condA = Double.parseDouble(params[0]);
                double condB = Double.parseDouble(params[1]);

                result = condA >= condB;
            } else{
                // Non-numeric sides are reported to an op player, and the comparison counts as
                // false.
                if (player instanceof Player){
                    if(player.isOp())
                        player.sendMessage( ColorUtils.format(STRINGS[9] + condition + STRINGS[16]));

                }
                return false;
            }
            if(flowKey!=null){return result;}
        }

        if (condition.contains(STRINGS[25])) {
            //less than or equals
            String[] params = condition.split(STRINGS[25]);
            if (MathUtils.isDouble(params[0]) && MathUtils.isDouble(params[1])) {
                double condA = Double.parseDouble(params[0]);
                double condB = Double.parseDouble(params[1]);

                result = condA <= condB;
            } else{
                if (player instanceof Player){
                    if(player.isOp())
                        player.sendMessage( ColorUtils.format(STRINGS[9] + condition + STRINGS[16]));

                }
                return false;
            }
            if(flowKey!=null){return result;}
        }

        if (condition.contains("")) {
            //greater than
            String[] params = condition.split("");
            if (MathUtils.isDouble(params[0]) && MathUtils.isDouble(params[1])) {
                double condA = Double.parseDouble(params[0]);
                double condB = Double.parseDouble(params[1]);

                result = condA > condB;
            } else{
                if (player instanceof Player){
                    if(player.isOp()) {
                        player.sendMessage(ColorUtils.format(STRINGS[9] + condition + STRINGS[16]));
                    }
                }
                return false;
            }
            if(flowKey!=null){return result;}
        }

        if (condition.contains("")) {
            //less than
            String[] params = condition.split("");
            if (MathUtils.isDouble(params[0]) && MathUtils.isDouble(params[1])) {
                double condA = Double.parseDouble(params[0]);
                double condB = Double.parseDouble(params[1]);
                result = condA < condB;
            } else{
                if (player instanceof Player){
                    if(player.isOp()) {
                        player.sendMessage(ColorUtils.format(STRINGS[9] + condition + STRINGS[16]));
                    }
                }
                // Unlike the other ordering checks, this one returns the current result, which may
                // still hold a value set by an earlier check when no flow key is set.
                return result;
            }
            if(flowKey!=null){return result;}
        }

        if(condition.contains(STRINGS[5])){
            //not equals
            String[] params = condition.split(STRINGS[5]);
            // Numeric sides compare as doubles, so 1 and 1.0 count as equal; otherwise the text is
            // compared ignoring case.
            if (MathUtils.isDouble(params[0]) && MathUtils.isDouble(params[1])) {
                double condA = Double.parseDouble(params[0]);
                double condB = Double.parseDouble(params[1]);

                result = condA != condB;
            } else{
                result = !params[0].equalsIgnoreCase(params[1]);
            }
            if(flowKey!=null){return result;}
        }

        // equals
        if (condition.contains("")) {
            String[] params = condition.split("");
            if (MathUtils.isDouble(params[0]) && MathUtils.isDouble(params[1])) {
                double condA = Double.parseDouble(params[0]);
                double condB = Double.parseDouble(params[1]);

                result = condA == condB;
            } else{
                // Text equality ignores case, so two sides differing only in letter case are
                // equal.
                result = params[0].equalsIgnoreCase(params[1]);
            }
            if(flowKey!=null){return result;}
        }

        //contains
        if(condition.contains(STRINGS[22])){
            String[] params = condition.split(STRINGS[22]);
            // Both sides are lowercased with Locale.ROOT, so the containment test ignores case.
            result = params[0].toLowerCase(Locale.ROOT).contains(params[1].toLowerCase(Locale.ROOT));
        }

        // Stays false when none of the operators appears in the condition.
        return result;
    }

    /**
     * Every debug line goes through ASManager.debug.
     */
    private static void debug(String message) {
        ASManager.debug(message);
    }

}
