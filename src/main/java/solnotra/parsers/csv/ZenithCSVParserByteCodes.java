/*
 * Classifies CSV words for the tokeniser interface. Each word is tested against regular
 * expressions for numbers, booleans and quoted strings, then against the comma and the platform
 * line separator, and gets a one-byte code, or -1 if none fits. The same class tells the engine
 * that the comma and line separator split words, that double quotes delimit text, and that a space
 * is whitespace.
 */
package solnotra.parsers.csv;

import solnotra.zpe.parser.Tokeniser;
import solnotra.zpe.parser.ZPEComment;

import java.util.ArrayList;

class ZenithCSVParserByteCodes implements Tokeniser {

    /**
     * String.matches needs the whole word to match. A lone "0" fails here, because a non-negative
     * integer must start with 1 to 9, so it falls through to DOUBLE; "-0" and "12E3" are INT.
     */
    static final String VAR_INT = "(((-[0-9]+)|[1-9][0-9]*)(E[0-9]+)?)";
    static final String VAR_DOUBLE = "(-?[0-9]+((\\.)?[0-9]*))(E(-?)[0-9]+)?";
    static final String VAR_STRING = "(\".*\")";
    static final String VAR_TRUE = "true";
    static final String VAR_FALSE = "false";
    static final String VAR_BOOLEAN = "(" + ZenithCSVParserByteCodes.VAR_TRUE + "|" + ZenithCSVParserByteCodes.VAR_FALSE + ")";

    public static final byte INT = 0x00;
    public static final byte DOUBLE = 0x01;
    public static final byte BOOL = 0x02;
    public static final byte STRING = 0x03;
    public static final byte COMMA = 0x0B;
    public static final byte NEWLINE = 0x0C;

    @Override
    public byte stringToByteCode(String word) {

        // INT is tested before DOUBLE because every INT word, such as "42", also matches
        // VAR_DOUBLE; "4.2" fails VAR_INT and becomes DOUBLE.
        if (word.matches(ZenithCSVParserByteCodes.VAR_INT)) {
            return ZenithCSVParserByteCodes.INT;
        }
        if (word.matches(ZenithCSVParserByteCodes.VAR_DOUBLE)) {
            return ZenithCSVParserByteCodes.DOUBLE;
        }
        if (word.matches(ZenithCSVParserByteCodes.VAR_BOOLEAN)) {
            return ZenithCSVParserByteCodes.BOOL;
        }
        if (word.matches(ZenithCSVParserByteCodes.VAR_STRING)) {
            return ZenithCSVParserByteCodes.STRING;
        }

        if (word.equals(",")) {
            return ZenithCSVParserByteCodes.COMMA;
        }

        if (word.equals(System.lineSeparator())) {
            return ZenithCSVParserByteCodes.NEWLINE;
        }

        return -1;
    }

    @Override
    public String symbolToString(int symbol) {
        // COMMA and NEWLINE have no name here, so they give "!UNKNOWN!", as any other unlisted
        // code does.
        switch (symbol) {
            case ZenithCSVParserByteCodes.INT:
                return "INT";
            case ZenithCSVParserByteCodes.DOUBLE:
                return "DOUBLE";
            case ZenithCSVParserByteCodes.BOOL:
                return "BOOL";
            case ZenithCSVParserByteCodes.STRING:
                return "STRING";
        }
        return "!UNKNOWN!";
    }

    @Override
    public String delimiterCharacters() {
        return new StringBuilder(",").append(System.lineSeparator()).toString();
    }

    @Override
    public String[] listOfSubsequentCharacters() {
        return new String[]{};
    }

    @Override
    public String quoteTypes() {
        return "\"";
    }

    @Override
    public String[] listOfWhitespaces() {

        return new String[]{" "};

    }
// @formatter:off
    @Override
    public String[] listOfBoundWords() { return new String[]{}; }

    @Override
    public java.util.ArrayList<ZPEComment> listOfComments() { return new ArrayList<>(); }
// @formatter:on
}
