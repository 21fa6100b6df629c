/*
 * Evaluates an infix expression string by reading it one character at a time, gathering operand
 * characters in a shared buffer and moving them into the last Token of the innermost TokenGroup.
 * Each operator goes to Evaluator.setOperator and is followed by a fresh empty Token for the next
 * operand. Each "(" pushes a new group, and each ")" evaluates the innermost group and appends its
 * result text to the enclosing group's current token. At the end the single remaining group is
 * evaluated, and its first token's text is returned. The buffer and groups are instance state that
 * every call resets, so calls on one instance must not overlap.
 */
package app.calc;

import java.util.ArrayList;

public class ExpressionConverter {

    /**
     * Operand characters read since the last operator, space or parenthesis; each branch flushes
     * them into the current token before acting.
     */
    StringBuilder buffer = new StringBuilder("");
    /**
     * Stack of nesting levels: index 0 is the top-level expression and the last entry is the
     * innermost open "(".
     */
    ArrayList<TokenGroup> groups = new ArrayList<TokenGroup>();
    public String convert(String input) {
        String output = "";
        // Seed the top level with an empty token so every later flush at size() - 1 has a target.
        groups.add(new TokenGroup());
        groups.get(groups.size() - 1).add(new Token(new StringBuilder(""), null));

        try {
            for (int i = 0; i < input.length(); i++) {
                String token = input.substring(i, i + 1);
                // Map the character to its operator category; -1 means part of an operand
                int category = 0;
                switch (token) {
                    case "+":
                        category = 0;
                        break;
                    case "-":
                        category = 1;
                        break;
                    case "~":
                        category = 2;
                        break;
                    case "√":
                        category = 3;
                        break;
                    case "&":
                        category = 4;
                        break;
                    case "|":
                        category = 5;
                        break;
                    case "*":
                        category = 6;
                        break;
                    case "×":
                        category = 7;
                        break;
                    case "/":
                        category = 8;
                        break;
                    case "÷":
                        category = 9;
                        break;
                    case "%":
                        category = 10;
                        break;
                    case "^":
                        category = 11;
                        break;
                    case ">":
                        category = 12;
                        break;
                    case "<":
                        category = 13;
                        break;
                    case "(":
                        category = 14;
                        break;
                    case ")":
                        category = 15;
                        break;
                    default:
                        category = -1;
                }

                // Categories 0 to 3 accept an empty left operand, so "-5" or "√9" reach the
                // Evaluator with empty operand text.
                switch (category) {
                    case 0:case 1:case 2:case 3:
                        groups.get(groups.size() - 1).get(groups.get(groups.size() - 1).size() - 1).text.append(buffer);
                        buffer.delete(0, buffer.length());
                        Evaluator.setOperator(groups, token);
                        // Empty token to receive the operand on the right of the operator.
                        groups.get(groups.size() - 1).add(new Token(new StringBuilder(""), null));
                        break;
                    case 4:case 5:case 6:case 7:case 8:case 9:case 10:case 11:
                        // Binary operators need a left operand
                        if (groups.get(groups.size() - 1).get(groups.get(groups.size() - 1).size() - 1).text.append(buffer).toString().equals("")) {
                            // For example "*3" reaches this point with empty text and yields
                            // "Error".
                            throw new Exception("Error");
                        }
                        buffer.delete(0, buffer.length());
                        Evaluator.setOperator(groups, token);
                        groups.get(groups.size() - 1).add(new Token(new StringBuilder(""), null));
                        break;
                    case 12:case 13:
                        groups.get(groups.size() - 1).get(groups.get(groups.size() - 1).size() - 1).text.append(buffer);
                        buffer.delete(0, buffer.length());
                        // Shift operators (">>", "<<", "<>", "><") take two characters
                        if (i + 1 == input.length()) {
                            // A trailing ">" or "<" with nothing after it.
                            throw new Exception("Error");
                        }
                        // For "8>>1", the first ">" peeks at the second, passes ">>" and skips it
                        // with i++. For "8>1", only ">" is passed.
                        String newToken = input.substring(i + 1, i + 2);
                        switch (newToken) {
                            case ">":
                                Evaluator.setOperator(groups, token + ">");
                                i++;
                                break;
                            case "<":
                                Evaluator.setOperator(groups, token + "<");
                                i++;
                                break;
                            default:
                                Evaluator.setOperator(groups, token);
                        }
                        groups.get(groups.size() - 1).add(new Token(new StringBuilder(""), null));
                        break;
                    case 14:
                        // Text of the current token in the innermost group.
                        StringBuilder operand = groups.get(groups.size() - 1).get(groups.get(groups.size() - 1).size() - 1).text;
                        operand.append(buffer);
                        buffer.delete(0, buffer.length());
                        // An operand directly before "(" means implicit multiplication
                        if (!operand.toString().equals("")) {
                            // For example "2(3)" is handled as 2*(3).
                            Evaluator.setOperator(groups, "*");
                            groups.get(groups.size() - 1).add(new Token(new StringBuilder(""), null));
                        }
                        // New level for the parenthesised part, with its own empty starting token.
                        groups.add(new TokenGroup());
                        groups.get(groups.size() - 1).add(new Token(new StringBuilder(""), null));
                        buffer.delete(0, buffer.length());
                        break;
                    case 15:
                        // A ")" with no open "(" to close.
                        if (groups.size() == 1) {
                            throw new Exception("Error");
                        }
                        groups.get(groups.size() - 1).get(groups.get(groups.size() - 1).size() - 1).text.append(buffer);
                        buffer.delete(0, buffer.length());
                        // A null operator ends the group before evaluation, as in the end-of-input
                        // step.
                        Evaluator.setOperator(groups, null);
                        Evaluator.evaluate(groups);
                        // Fold the evaluated inner group into the enclosing one
                        groups.get(groups.size() - 2).get(groups.get(groups.size() - 2).size() - 1).text.append(groups.get(groups.size() - 1).get(0).text);
                        groups.remove(groups.size() - 1);
                        break;
                    default:
                        // A space ends a word. "xor" becomes an operator, and any other buffered
                        // text is appended to the current operand. In "5 xor 3", the "5" was
                        // already flushed at the first space.
                        if (token.equals(" ")) {
                            String word = buffer.toString();
                            switch (word) {
                                case "xor":
                                    Evaluator.setOperator(groups, buffer.toString());
                                    groups.get(groups.size() - 1).add(new Token(new StringBuilder(""), null));
                                    break;
                                default:
                                    groups.get(groups.size() - 1).get(groups.get(groups.size() - 1).size() - 1).text.append(buffer);
                            }
                            buffer.delete(0, buffer.length());
                        } else {
                            // Digits, letters and any other unlisted character extend the operand.
                            buffer.append(token);
                        }
                }
            }
            // An unclosed "(" leaves extra groups behind.
            if (groups.size() != 1) {
                throw new Exception("Error");
            }
            // Flush the last operand, which no operator follows.
            groups.get(groups.size() - 1).get(groups.get(groups.size() - 1).size() - 1).text.append(buffer);
            Evaluator.setOperator(groups, null);
            Evaluator.evaluate(groups);
            output = groups.get(0).get(0).text.toString();
        } catch (Exception e) {
            // Explicit throws give "Error", while exceptions from the Evaluator or substring give
            // their own message, which may be null.
            output = e.getMessage();
        }
        // This runs after both success and failure because it follows the catch.
        buffer.delete(0, buffer.length());
        // groups is not empty here: index 0 is added at the start, and ")" only pops when an
        // enclosing group exists.
        groups.get(0).clear();
        groups.clear();
        return output;
    }
}
