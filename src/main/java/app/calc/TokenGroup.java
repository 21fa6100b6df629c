/*
 * Ordered list of Tokens forming one parenthesis level of an expression.
 */
package app.calc;

import java.util.ArrayList;

class TokenGroup extends ArrayList<Token> {
    public TokenGroup() {
        super();
    }
}
