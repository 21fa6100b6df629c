package app.calc;

/**
 * Reads operand text as a number. A malformed operand throws NumberFormatException, which
 * ExpressionConverter turns into its output like any other exception.
 */
class NumberParser {
    static boolean isNumber(String text) {
        try {
            parse(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static double parse(String text) {
        return Double.parseDouble(text);
    }
}
