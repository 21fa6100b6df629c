/*
 * Checks that ExpressionConverter.convert turns an infix string into the text of its result. The
 * cases cover precedence, associativity, parentheses, implicit multiplication, unary operators and
 * malformed input.
 */
package app.calc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExpressionConverterTest {
    private final ExpressionConverter converter = new ExpressionConverter();

    @Test
    public void evaluatesByPrecedenceAndAssociativity() {
        assertEquals("14", converter.convert("2+3*4"));
        assertEquals("12", converter.convert("8/2*3"));
        // 512 rather than 64 shows that ^ groups from the right: 2^(3^2) = 2^9.
        assertEquals("512", converter.convert("2^3^2"));
        // + binds tighter than <<, so this is (1+1)<<2 = 8.
        assertEquals("8", converter.convert("1+1<<2"));
        // & binds tighter than |, so this is 1|(2&3) = 1|2 = 3.
        assertEquals("3", converter.convert("1|2&3"));
        assertEquals("6", converter.convert("5 xor 3"));
        // A number before √ sets the root's degree: the cube root of 8 is 2, and of -8 is -2.
        assertEquals("2", converter.convert("3√8"));
        assertEquals("-2", converter.convert("3√-8"));
    }

    @Test
    public void evaluatesParenthesesAndImplicitMultiplication() {
        assertEquals("20", converter.convert("(2+3)*4"));
        assertEquals("10", converter.convert("2(2+3)"));
        assertEquals("9", converter.convert("((1+2))(3)"));
    }

    @Test
    public void evaluatesUnaryOperators() {
        assertEquals("-3", converter.convert("-3"));
        assertEquals("3", converter.convert("--3"));
        assertEquals("-6", converter.convert("~5"));
        assertEquals("3", converter.convert("√9"));
        // Unary minus may follow a binary operator and apply to a root: 2*(-(√9)) = -6.
        assertEquals("-6", converter.convert("2*-√9"));
        assertEquals("-1", converter.convert("2*-3+5"));
    }

    @Test
    public void reportsErrorsAndStartsCleanAfterThem() {
        assertEquals("Error", converter.convert("(1+2"));
        assertEquals("Error", converter.convert("1+2)"));
        assertEquals("Error", converter.convert("*3"));
        assertEquals("Error", converter.convert("2+*3"));
        assertEquals("Error", converter.convert("2+"));
        assertEquals("Error", converter.convert("x+1"));
        // Division by zero is not reported as an error; the result prints as Infinity.
        assertEquals("Infinity", converter.convert("1/0"));
        // The converter is reused after the failures above and still gives a correct result.
        assertEquals("5", converter.convert("2+3"));
    }
}
