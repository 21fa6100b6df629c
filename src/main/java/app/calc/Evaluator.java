/*
 * Folds an arithmetic expression held in the last TokenGroup of a list, rewriting that group in
 * place. Each Token carries an operand in its text and, in its tag, the operator joining it to the
 * next token, so a binary step writes its result into the right token and removes the left one.
 * evaluate runs one pass per precedence level; the unary and power passes walk right to left and
 * the rest left to right. Each apply method returns the index the driving loop should visit next.
 * setOperator tags the current last token while the expression is being built.
 */
package app.calc;

import java.util.ArrayList;

/**
 * Made only of static methods and declared abstract, so it is used through the class name without
 * instances.
 */
abstract class Evaluator {

    /**
     * Evaluation sequence
     * <ol>
     *   <li>Unary Operations</li>
     *   <li>Exponential ({@code ^, √(square root)})</li>
     *   <li>Multiplication and Division ({@code ×, ÷, *, /, %})</li>
     *   <li>Addition and subtraction ({@code +, -})</li>
     *   <li>Shift operators {@code >>, <<}</li>
     *   <li>Bitwise and {@code &}</li>
     *   <li>Bitwise xor ({@code xor})</li>
     *   <li>Bitwise or ({@code |})</li>
     * </ol>
     *
     * @param textArr A list of {@link TokenGroup} objects. The last group, whose {@link Token}
     *                elements each represent a term in an expression, is evaluated in place.
     */
    public static void evaluate(ArrayList<TokenGroup> textArr) throws Exception {

        // check Unary Operations
        for (int i = textArr.get(textArr.size() - 1).size() - 2; i >= 0;) {
            // Running right to left nests stacked prefixes from the inside: for "--5" the tokens
            // ("",-),("",-),("5") first become ("",-),("-5"), then ("5"). The start index is
            // size-2 because the last token has no operand to its right.
            i = applyUnary(textArr, i);
        }

        // check for Exponential and Square Roots
        for (int i = textArr.get(textArr.size() - 1).size() - 2; i >= 0;) {
            // Right to left makes powers right associative: ("2",^),("3",^),("2") becomes
            // ("2",^),("9"), then ("512"), so 2^3^2 is 2^9 and not 8^2.
            i = applyPower(textArr, i);
        }

        // check for Multiplication and Division
        for (int i = 0; i < textArr.get(textArr.size() - 1).size() - 1;) {
            // A left-to-right pass revisits the same index after a fold, because the token now at
            // i holds the result and may carry another operator of the same level: 8/4/2 goes
            // ("8",/),("4",/),("2") to ("2",/),("2") to ("1"), which is (8/4)/2. The bound size-1
            // is read on each test because every fold shrinks the group.
            i = applyMulDiv(textArr, i);
        }

        // check for Addition and Subtraction
        for (int i = 0; i < textArr.get(textArr.size() - 1).size() - 1;) {
            // By now the multiplication pass has turned 2+3*4 into ("2",+),("12"), so this pass
            // gives 14.
            i = applyAddSub(textArr, i);
        }

        // check for Bitwise Shift Operations
        for (int i = 0; i < textArr.get(textArr.size() - 1).size() - 1;) {
            // The bitwise passes follow in order, so shifts bind tighter than &, & tighter than
            // xor, and xor tighter than |, each left associative.
            i = applyShift(textArr, i);
        }

        // check for Bitwise And
        for (int i = 0; i < textArr.get(textArr.size() - 1).size() - 1;) {
            i = applyAnd(textArr, i);
        }

        // check for Bitwise XOr
        for (int i = 0; i < textArr.get(textArr.size() - 1).size() - 1;) {
            i = applyXor(textArr, i);
        }

        // check for Bitwise Or
        for (int i = 0; i < textArr.get(textArr.size() - 1).size() - 1;) {
            i = applyOr(textArr, i);
        }
    }


    public static void setOperator(ArrayList<TokenGroup> textArr, String operator) throws Exception {
        // The last group must be non-empty, or the inner get throws IndexOutOfBoundsException.
        Token lastToken = textArr
                .get(textArr.size() - 1)
                .get(textArr.get(textArr.size() - 1).size() - 1);

        // The token's text must be a number accepted by NumberParser.isNumber or empty. Empty text
        // lets the operator act as a prefix, as in the leading minus of "-3", which applyUnary
        // later folds. Any other text throws an Exception with the message "Error".
        if (!(NumberParser.isNumber(lastToken.text.toString()) || lastToken.text.toString().equals(""))) {
            throw new Exception("Error");
        }

        // An existing tag is overwritten, so a second operator on the same token replaces the
        // first.
        lastToken.tag = operator;
    }


    // Apply unary functions calls in the ArrayList
    public static int applyUnary(ArrayList<TokenGroup> textArr, int j) throws Exception {
        // Only tokens with empty text are prefixes. A token holding a number keeps its tag for a
        // binary pass and is skipped here.
        if (textArr.get(textArr.size() - 1).get(j).text.toString().equals("")) {
            // An operand still empty here is a root with no index, so the roots and powers right
            // of the operator are folded first, in the order of the power pass.
            if (textArr.get(textArr.size() - 1).get(j + 1).text.toString().equals("")) {
                for (int k = textArr.get(textArr.size() - 1).size() - 2; k > j;) k = applyPower(textArr, k);
            }
            // A tag other than -, + or ~ on an empty token, such as √ with no index, matches no
            // case and is left for the power pass. The switch has no null check, so every token
            // scanned here needs a tag.
            switch (textArr.get(textArr.size() - 1).get(j).tag) {
                case "-" -> {
                    double num2 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                    textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                    // A whole value is written without a decimal point: 5.0 prints as "5.0",
                    // matches the pattern, and "-5" is written, while 2.5 is appended as -2.5. A
                    // value whose String.valueOf form uses an exponent, such as 1.0E10, does not
                    // match and is appended in that form.
                    textArr.get(textArr.size() - 1).get(j + 1).text.append(String.valueOf(num2).matches("[+-]?\\d+(?:\\.0)")
                            ? String.format("%.0f", -num2) : -num2);
                    // Removing the prefix token moves the operand to index j, and the returned j-1
                    // then reaches the next prefix on the left.
                    textArr.get(textArr.size() - 1).remove(j);
                }

                // Unary plus only normalizes the operand's text, so "7.0" becomes "7", and then
                // drops the operator token.
                case "+" -> {
                    double num2 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                    textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                    textArr.get(textArr.size() - 1).get(j + 1).text.append(String.valueOf(num2).matches("[+-]?\\d+(?:\\.0)")
                            ? String.format("%.0f", num2) : num2);
                    textArr.get(textArr.size() - 1).remove(j);
                }
                case "~" -> {
                    if (!textArr.get(textArr.size() - 1).get(j).text.toString().equals("")) {
                        throw new Exception("Error");
                    }
                    // The operand is truncated to a long before the complement, so ~5 gives -6 and
                    // ~2.7 gives ~2 = -3.
                    long num2 = (long) NumberParser.parse(textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                    textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                    textArr.get(textArr.size() - 1).get(j + 1).text.append(~num2);
                    textArr.get(textArr.size() - 1).remove(j);
                }
            }
        }
        return j - 1;
    }

    /* Apply the power and square root function calls in the ArrayList */
    public static int applyPower(ArrayList<TokenGroup> textArr, int j) {
        // The method returns j-1 whether or not a case matched, so the caller's countdown stops
        // only below index 0. Tags other than ^ and √ pass through untouched.
        switch (textArr.get(textArr.size() - 1).get(j).tag) {
            case "^" -> {
                double num1 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j).text.toString());
                double num2 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                // Math.pow rules hold: 0^-1 gives Infinity, and a negative base with a fractional
                // exponent gives NaN. Both are appended as text because they do not match the
                // whole-number pattern.
                double result = Math.pow(num1, num2);
                textArr.get(textArr.size() - 1).get(j + 1).text.append(String.valueOf(result).matches("[+-]?\\d+(?:\\.0)")
                        ? String.format("%.0f", result) : result);
                textArr.get(textArr.size() - 1).remove(j);
            }
            case "√" -> {
                double num2 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                // An empty left operand means a square root, giving index 2. Otherwise the left
                // number is the root index, so 3√8 is 8^(1/3) = 2. A negative radicand with an
                // odd index has the negative real root, and with an even index yields NaN.
                double num1 = !textArr.get(textArr.size() - 1).get(j).text.toString().equals("")
                        ? NumberParser.parse(textArr.get(textArr.size() - 1).get(j).text.toString())
                        : 2;
                textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                // num1 % 2 keeps the sign of num1, hence the abs, so an index of -3 also counts as
                // odd.
                double result = num2 < 0 && Math.abs(num1 % 2) == 1
                        ? -Math.pow(-num2, 1.0 / num1) : Math.pow(num2, 1.0 / num1);
                textArr.get(textArr.size() - 1).get(j + 1).text.append(
                        String.valueOf(result).matches("[+-]?\\d+(?:\\.0)") ? String.format("%.0f", result) : result);
                textArr.get(textArr.size() - 1).remove(j);
            }
        }
        return j - 1;
    }


    // Apply + and - function calls in the ArrayList
    public static int applyAddSub(ArrayList<TokenGroup> textArr, int j) {
        // After a fold the method returns j, so the caller checks the new token at j again. It
        // returns j+1 to move on when the token carries no tag or an operator of another level.
        if (textArr.get(textArr.size() - 1).size() > 1) {
            // A null tag marks a token with no operator after it. The check comes first because
            // switching on a null String throws NullPointerException.
            if (textArr.get(textArr.size() - 1).get(j).tag == null)
                return j + 1;

            switch (textArr.get(textArr.size() - 1).get(j).tag) {
                case "+" -> {
                    // Operands are parsed as doubles, so 0.1+0.2 is written as
                    // 0.30000000000000004.
                    double num1 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j).text.toString());
                    double num2 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                    textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                    double result = num1 + num2;
                    textArr.get(textArr.size() - 1).get(j + 1).text.append(String.valueOf(result).matches("[+-]?\\d+(?:\\.0)")
                            ? String.format("%.0f", result) : result);
                    textArr.get(textArr.size() - 1).remove(j);
                }
                case "-" -> {
                    double num1 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j).text.toString());
                    double num2 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                    textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                    double result = num1 - num2;
                    textArr.get(textArr.size() - 1).get(j + 1).text.append(String.valueOf(result).matches("[+-]?\\d+(?:\\.0)")
                            ? String.format("%.0f", result) : result);
                    textArr.get(textArr.size() - 1).remove(j);
                }
                default -> {
                    return j + 1;
                }
            }
        }
        return j;
    }


    // Apply * and / function calls in the ArrayList
    public static int applyMulDiv(ArrayList<TokenGroup> textArr, int j) {
        if (textArr.get(textArr.size() - 1).size() > 1) {
            if (textArr.get(textArr.size() - 1).get(j).tag == null)
                return j + 1;

            switch (textArr.get(textArr.size() - 1).get(j).tag) {
                // % is Java's floating remainder, whose sign follows the dividend: -7 % 3 gives
                // -1, and 7.5 % 2 gives 1.5.
                case "%" -> {
                    double num1 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j).text.toString());
                    double num2 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                    textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                    double result = num1 % num2;
                    textArr.get(textArr.size() - 1).get(j + 1).text.append(String.valueOf(result).matches("[+-]?\\d+(?:\\.0)")
                            ? String.format("%.0f", result) : result);
                    textArr.get(textArr.size() - 1).remove(j);
                }
                // Both the ASCII and the symbol forms of divide and multiply are accepted.
                case "/", "÷" -> {
                    double num1 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j).text.toString());
                    double num2 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                    textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                    // Dividing by zero does not throw with doubles: 1/0 appends Infinity and 0/0
                    // appends NaN.
                    double result = num1 / num2;
                    textArr.get(textArr.size() - 1).get(j + 1).text.append(String.valueOf(result).matches("[+-]?\\d+(?:\\.0)")
                            ? String.format("%.0f", result) : result);
                    textArr.get(textArr.size() - 1).remove(j);
                }
                case "*", "×" -> {
                    double num2 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                    double num1 = NumberParser.parse(textArr.get(textArr.size() - 1).get(j).text.toString());
                    textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                    double result = num1 * num2;
                    textArr.get(textArr.size() - 1).get(j + 1).text.append(String.valueOf(result).matches("[+-]?\\d+(?:\\.0)")
                            ? String.format("%.0f", result) : result);
                    textArr.get(textArr.size() - 1).remove(j);
                }
                default -> {
                    return j + 1;
                }
            }
        }
        return j;
    }


    // Apply all the Bitwise Shift function calls in the ArrayList
    public static int applyShift(ArrayList<TokenGroup> textArr, int j) {

        if (textArr.get(textArr.size() - 1).size() > 1) {
            if (textArr.get(textArr.size() - 1).get(j).tag == null)
                return j + 1;

            switch (textArr.get(textArr.size() - 1).get(j).tag) {
                case "<<" -> {
                    // Operands are truncated toward zero to long, so 5.9 << 1 gives 10.
                    long num1 = (long) NumberParser.parse( textArr.get(textArr.size() - 1).get(j).text.toString());
                    long num2 = (long) NumberParser.parse( textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                    textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                    // The count is cast to int, and Java uses only its low six bits for a long
                    // shift, so 1 << 64 gives 1 and 1 << 65 gives 2.
                    textArr.get(textArr.size() - 1).get(j + 1).text.append(num1 << (int) num2);
                    textArr.get(textArr.size() - 1).remove(j);
                }
                case ">>" -> {
                    long num1 = (long) NumberParser.parse( textArr.get(textArr.size() - 1).get(j).text.toString());
                    long num2 = (long) NumberParser.parse( textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                    textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                    // >> is arithmetic and keeps the sign, so -8 >> 1 gives -4. Bitwise results
                    // are appended as longs, without the whole-number formatting used for doubles.
                    textArr.get(textArr.size() - 1).get(j + 1).text.append(num1 >> (int) num2);
                    textArr.get(textArr.size() - 1).remove(j);
                }
                default -> {
                    return j + 1;
                }
            }
        }
        return j;
    }

    // Apply all the Bitwise And function calls in the ArrayList
    public static int applyAnd(ArrayList<TokenGroup> textArr, int j){

        if (textArr.get(textArr.size() - 1).size() > 1) {
            if (textArr.get(textArr.size() - 1).get(j).tag == null)
                return j + 1;

            switch (textArr.get(textArr.size() - 1).get(j).tag) {
                // Both operands are truncated to long first, so 6.9 & 3 gives 6 & 3 = 2.
                case "&" -> {
                    long num1 = (long) NumberParser.parse( textArr.get(textArr.size() - 1).get(j).text.toString());
                    long num2 = (long) NumberParser.parse( textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                    textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                    textArr.get(textArr.size() - 1).get(j + 1).text.append(num1 & num2);
                    textArr.get(textArr.size() - 1).remove(j);
                }
                default -> {
                    return j + 1;
                }
            }
        }
        return j;
    }

    // Apply all the Bitwise Or function calls in the ArrayList
    public static int applyOr(ArrayList<TokenGroup> textArr, int j){

        if (textArr.get(textArr.size() - 1).size() > 1) {
            if (textArr.get(textArr.size() - 1).get(j).tag == null)
                return j + 1;

            switch (textArr.get(textArr.size() - 1).get(j).tag) {
                // 6 | 3 gives 7, and a fractional operand loses its fraction first.
                case "|" -> {
                    long num1 = (long) NumberParser.parse( textArr.get(textArr.size() - 1).get(j).text.toString());
                    long num2 = (long) NumberParser.parse( textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                    textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                    textArr.get(textArr.size() - 1).get(j + 1).text.append(num1 | num2);
                    textArr.get(textArr.size() - 1).remove(j);
                }
                default -> {
                    return j + 1;
                }
            }
        }
        return j;
    }

    // Apply all the Bitwise XOR function calls in the ArrayList
    public static int applyXor(ArrayList<TokenGroup> textArr, int j){

        if (textArr.get(textArr.size() - 1).size() > 1) {
            if (textArr.get(textArr.size() - 1).get(j).tag == null)
                return j + 1;

            switch (textArr.get(textArr.size() - 1).get(j).tag) {
                // The tag is the word xor, since ^ already means power in applyPower. 6 xor 3
                // gives 5.
                case "xor" -> {
                    long num1 = (long) NumberParser.parse( textArr.get(textArr.size() - 1).get(j).text.toString());
                    long num2 = (long) NumberParser.parse( textArr.get(textArr.size() - 1).get(j + 1).text.toString());
                    textArr.get(textArr.size() - 1).get(j + 1).text.delete(0, textArr.get(textArr.size() - 1).get(j + 1).text.length());
                    textArr.get(textArr.size() - 1).get(j + 1).text.append(num1 ^ num2);
                    textArr.get(textArr.size() - 1).remove(j);
                }
                default -> {
                    return j + 1;
                }
            }
        }
        return j;
    }
}
