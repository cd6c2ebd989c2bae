/*
 * Evaluates infix boolean formulas whose names resolve against the current program-mode bits and a
 * shared settings manager. calc reads tokens through getToken, which turns each name into a
 * Boolean via getBooleanValue and every other non-space character into a one-character operator,
 * then runs an operator-precedence pass over two stacks: Booleans for operands and strings for
 * operators and open parentheses. | is OR, + is AND and binds tighter, parentheses group, and a
 * leading ! negates a name. init must run first to supply the static SettingsManager, or
 * settings-based names read false. checkBracket is a separate balance check for (), [] and {}.
 */
package com.talnelia.ssa.lib.menu;

import com.talnelia.ssa.lib.managers.ProgramModeManager;
import com.talnelia.ssa.lib.managers.SettingsManager;
import com.talnelia.ssa.lib.menu.models.StringIndexModel;
import com.talnelia.ssa.lib.utils.Stack;

public class MenuItemVisibleCalcUtil {
    /**
     * Shared by every calc call; settings-based names in getBooleanValue read false while this is
     * null.
     */
    private static SettingsManager _settingsManager = null;

    /**
     * Call before evaluating formulas that use settings-based names; a later call replaces the
     * manager for all callers.
     */
    public static void init(SettingsManager settingsManager){
        _settingsManager = settingsManager;
    }

    public static Boolean calc(String formula) {
        // The added outer parentheses make the final ) reduce every pending operator, leaving one
        // result on the operand stack. Example: 'a|b+c' gives (, a, |, b, +, c, ); + is pushed
        // over | because its priority 1 is lower than 2, so ) applies + first and the result is a
        // || (b && c).
        formula = "(" + formula + ")";
        Stack<Boolean> operands = new Stack<>(128);
        Stack<String> functions = new Stack<>(128);
        // Both start as non-null strings; token becomes null only when getToken reaches the end,
        // which ends the loop.
        Object token = "";
        Object prev_token = "";
        StringIndexModel indexModel = new StringIndexModel();
        indexModel.index = 0;
        do {
            token = getToken(formula, indexModel);
            // A + or - directly after ( has no left operand, so a true is pushed for it; for +
            // this is an identity, e.g. '(+a)' evaluates as true && a.
            if (token instanceof String && prev_token instanceof String){
                if (((String) prev_token).contentEquals("(") && (((String) token).contentEquals("+") || ((String) token).contentEquals("-"))){
                   operands.push(true);
                }
            }
            prev_token = token;
            if (token instanceof Boolean) {
                operands.push((Boolean)token);
            }
            else if (token instanceof String) {
                // Applies every operator pushed since the matching ( and then removes that (
                // itself.
                if (((String) token).contentEquals(")")) {
                     while (!functions.isEmpty() && !functions.peek().contentEquals("(")) {
                        popFunction(operands, functions);
                    }
                    functions.pop();
                }
                else{
                    // Pops operators that bind as tightly or tighter first, so + binds tighter
                    // than | and both are left-associative: in 'a|b|c' the second | first reduces
                    // a||b.
                    while (canPop((String)token, functions)) {
                        popFunction(operands, functions);
                    }
                    functions.push((String) token);
                }
            }
        }
        while (!(token == null));
        return operands.pop();
    }

    /**
     * For | or +, consumes the top two operands and pushes their OR or AND, so the operand stack
     * shrinks by one.
     */
    private static void popFunction(Stack<Boolean> operands, Stack<String> functions) {
        boolean result = false;
        boolean rightOperand = operands.pop(); // The order of these is important
        boolean leftOperand = operands.pop();
        switch (functions.pop()) {
            case "|":
                result = leftOperand || rightOperand;
                operands.push(result);
                break;
            case "+":
                result = leftOperand && rightOperand;
                operands.push(result);
                break;
            default:
                break;
        }
    }

    /**
     * True only when the stack top is a real operator whose priority number is at most the
     * incoming one; an incoming ( never pops anything and a stacked ( is never popped here.
     */
    private static boolean canPop(String op1, Stack<String>functions) {
        boolean result = false;
        if(!functions.isEmpty()) {
            int p1 = getPriority(op1);
            int p2 = getPriority(functions.peek());
            if (p1 >= 0 && p2 >= 0 && p1 >= p2) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Lower numbers bind tighter: + (1) before | (2); ( returns -1 so canPop skips it, and any
     * other character gets 3.
     */
    private static int getPriority(String op) {
        int result = -1;
        switch (op) {
            case "|":
                result = 2;
                break;

            case "+":
                result = 1;
                break;

            case "(":
                result = -1;
                break;

            default:
                result = 3;
                break;
        }
        return result;
    }

    /**
     * Returns null at end of input, a Boolean for a name starting with a letter or '!', or a
     * one-character String otherwise; indexModel carries the read position across calls.
     */
    private static Object getToken(String formula, StringIndexModel indexModel) {
        Object result = "";
        readWhiteSpace(formula, indexModel);
        if (indexModel.index == formula.length()) {
            result = null;
        }
        else if (Character.isLetter(formula.charAt(indexModel.index)) || formula.charAt(indexModel.index) == '!') {
            String booleanStr = readBoolean(formula, indexModel);
            result = getBooleanValue(booleanStr);
        }
        else {
            result = readFunction(formula, indexModel);
        }
        return result;
    }

    private static String readFunction(final String formula, StringIndexModel indexModel) {
        // Each non-name character is its own token, e.g. '(' or '+'.
        return String.valueOf(formula.charAt(indexModel.index++));
    }

    private static String readBoolean(final String formula, StringIndexModel indexModel) {
        StringBuilder result = new StringBuilder();
        // The '!' test is outside the length check; it stays in range because calc appends ')', so
        // a name is always followed by a non-name character before the end.
        while (((indexModel.index) < formula.length() &&
                 (Character.isLetter(formula.charAt(indexModel.index)) || Character.isDigit(formula.charAt(indexModel.index)) || formula.charAt(indexModel.index) == '_')) || formula.charAt(indexModel.index) == '!')
            result.append((formula.charAt(indexModel.index++)));
        return result.toString();
    }

    // Program mode values are bit flags
    private static boolean getBooleanValue(String _name) {
        // Strips one leading '!', reads a program-mode bit or a settings value, then flips the
        // result if '!' was stripped. Unknown names give false, so '!unknown' gives true, and
        // '!!x' keeps one '!', matches nothing and also ends as true.
        boolean result = false;
        ProgramModeManager programModeManager = ProgramModeManager.getInstance();
        int programMode =  programModeManager.getProgramMode();
        boolean val = _name.startsWith("!");
        if (val) {
            _name = _name.substring(1);
        }
        // Example with mode 0x402: analyzer and from_file are true, generator and no_devices are
        // false.
        switch (_name) {
            case "analyzer":
                result = (programMode & 0x2) != 0;
                break;
            case "tracking_generator":
                result = (programMode & 0x8) != 0;
                break;
            case "generator":
                result = (programMode & 0x4) != 0;
                break;
            case "tracking_generator_bp":
                result = (programMode & 0x10) != 0;
                break;
            case "tracking_generator_calibrator":
                result = (programMode & 0x20) != 0;
                break;
            case "tracking_generator_without_amplifier":
                result = (programMode & 0x40) != 0;
                break;
            case "universal_device":
                result = (programMode & 0x80) != 0;
                break;
            case "universal_calibrator_device":
                result = (programMode & 0x100) != 0;
                break;
            case "from_file":
                result = (programMode & 0x400) != 0;
                break;
            case "no_devices":
                // True when none of the eight bits from 0x2 through 0x100 is set; from_file,
                // online and frequency_merge bits are ignored, so mode 0x400 counts as no_devices.
                result = (
                        (programMode & 0x2  ) == 0 &&
                        (programMode & 0x4  ) == 0 &&
                        (programMode & 0x8  ) == 0 &&
                        (programMode & 0x80 ) == 0 &&
                        (programMode & 0x100) == 0 &&
                        (programMode & 0x20 ) == 0 &&
                        (programMode & 0x10 ) == 0 &&
                        (programMode & 0x40 ) == 0);
                break;
            case "frequency_merge":
                result = (programMode & 0x800) != 0;
                break;
            case "frequency_merge_ranges_amount_not_exceed_maximum_limit":
                // True only for an active merge with at most 6 ranges; false when no manager or no
                // active merge is set.
                result = _settingsManager != null && _settingsManager.getActiveFrequencyMerge() != null && _settingsManager.getActiveFrequencyMerge().ranges.size() <= 6;
                break;
            case "online":
                result = (programMode & 0x200) != 0;
                break;
            case "tracking":
                result = _settingsManager != null && _settingsManager.getTrackingGenerator();
                break;
            case "tracking_normalizing":
                result = _settingsManager != null && _settingsManager.getTrackingSettings().isNormalizingInProgress();
                break;
            case "tracking_normalized":
                result = _settingsManager != null && _settingsManager.getTrackingSettings().isTrackingGeneratorModeNormalized();
                break;
            case "features_store_available":
                result = _settingsManager != null && _settingsManager.haveAvailableFeatures();
                break;
            case "show_markers":
                // Compares the whole mode to 1 rather than testing a bit, so markers hide only
                // when the mode equals exactly 1.
                result = _settingsManager != null && _settingsManager.getShowMarkers() && programMode != 1;
                break;
            case "auto_peak":
                result = _settingsManager != null && (_settingsManager.getAutoPeak() || _settingsManager.getAutoMultiPeak());
                break;
            case "frequency_merge_split_view":
                result = _settingsManager != null && _settingsManager.getFrequencyMergesSplitView();
                break;
            case "generator_is_on":
                result = _settingsManager != null && _settingsManager.getGeneratorIsOn();
                break;
            case "generator_working":
                result = _settingsManager != null && _settingsManager.getTrackingGeneratorWorking();
                break;
            case "use_generator_auto_output_power":
                result = _settingsManager != null && _settingsManager.getUseGeneratorAutoOutputPower();
                break;
            case "s21_measurement":
                // Measurement type codes: 0 selects s21, 1 s11, 2 swr; any other code makes all
                // three false.
                result = _settingsManager != null && _settingsManager.getTrackingGeneratorMeasurementType() == 0;
                break;
            case "s11_measurement":
                result = _settingsManager != null && _settingsManager.getTrackingGeneratorMeasurementType() == 1;
                break;
            case "swr_measurement":
                result = _settingsManager != null && _settingsManager.getTrackingGeneratorMeasurementType() == 2;
                break;
            case "short_calibration_in_progress":
                result = _settingsManager != null && _settingsManager.getTrackingSettings().isShortNormalizationInProgress();
                break;
            case "short_calibration_complete":
                result = _settingsManager != null && _settingsManager.getTrackingSettings().isShortNormalizationComplete();
                break;
            case "open_calibration_in_progress":
                result = _settingsManager != null && _settingsManager.getTrackingSettings().isOpenNormalizationInProgress();
                break;
            case "open_calibration_complete":
                result = _settingsManager != null && _settingsManager.getTrackingSettings().isOpenNormalizationComplete();
                break;
            case "load_calibration_in_progress":
                result = _settingsManager != null && _settingsManager.getTrackingSettings().isLoadNormalizationInProgress();
                break;
            case "load_calibration_complete":
                result = _settingsManager != null && _settingsManager.getTrackingSettings().isLoadNormalizationComplete();
                break;
            case "always":
                result = true;
                break;
            default:
                break;
        }
        // Applies the '!' stripped above; e.g. '!analyzer' with mode 0x2 gives false.
        if(val)
            if(result)
                result = false;
            else
                result = true;
        return result;
    }

    private static void readWhiteSpace(String formula, StringIndexModel indexModel) {
        // Only the space character is skipped; any other whitespace becomes a one-character
        // operator token.
        final int WHITESPACE = 32;
        while (indexModel.index < formula.length() && formula.charAt(indexModel.index) == WHITESPACE)
            indexModel.index++;
    }

    /**
     * Checks that (), [] and {} are balanced and correctly nested, ignoring other characters; e.g.
     * '([)]' fails when ) pops [, '(()' fails because one ( remains, and an empty string passes.
     * Capacity equals the length so every opener fits.
     */
    static boolean checkBracket(String str) {
        int stackSize = str.length();
        Stack<String> theStack = new Stack<>(stackSize);
        for(int j=0; j<str.length(); j++) {
            String ch = String.valueOf(str.charAt(j));
            switch(ch) {
                case "{":
                case "[":
                case "(":
                    theStack.push(ch);
                    break;
                case "}":
                case "]":
                case ")":
                    if(!theStack.isEmpty()) {
                        String opener = theStack.pop();
                        if ((ch.contentEquals("}") && !opener.contentEquals("{")) ||
                                (ch.contentEquals("]") && !opener.contentEquals("[")) ||
                                (ch.contentEquals(")") && !opener.contentEquals("(")))
                            return false;
                    }
                    else
                        return false;
                    break;
                default:
                    break;
            }
        }
        return theStack.isEmpty();
    }

}
