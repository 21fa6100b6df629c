package app.calc;

/**
 * Reads operand text as a number. A malformed or missing operand throws NumberFormatException with
 * the message "Error", which ExpressionConverter turns into its output.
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
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new NumberFormatException("Error");
        }
    }
}
