/*
 * Pairs mutable operand text with a tag; the converter passes null tags.
 */
package app.calc;

class Token {
    StringBuilder text;
    String tag;

    public Token(StringBuilder text, String tag) {
        this.text = text;
        this.tag = tag;
    }
}
