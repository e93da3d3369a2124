/*
 * Maps JBML words to byte codes. Fixed punctuation, "&" and four boolean spellings are matched
 * exactly, then the newline, then regular expressions for integers, decimals and quoted strings,
 * and any other word is VALUE. It also tells the engine that space, "=", brackets, braces, ",",
 * ":", "&" and "\n" split words, that single and double quotes delimit text, and that "#" starts a
 * comment running to the end of the line.
 */
package solnotra.parsers.jbml;

import solnotra.zpe.parser.Tokeniser;
import solnotra.zpe.parser.ZPEComment;

class ZenithJBMLParserByteCodes implements Tokeniser {

    /**
     * Matching is on the whole word, so "007" and a lone "0" fail VAR_INT, whose non-negative form
     * needs a first digit of 1 to 9, and become DOUBLE instead.
     */
    static final String VAR_INT = "(((-[0-9]+)|[1-9][0-9]*)(E[0-9]+)?)";
    static final String VAR_DOUBLE = "(-?[0-9]+((\\.)?[0-9]*))(E(-?)[0-9]+)?";
    /**
     * Either quote style is accepted, and (.|\s)* lets the quoted text include line breaks.
     */
    static final String VAR_STRING = "(\"(.|\\s)*\")|('(.|\\s)*')";

    public static final byte LSQBR = 0x1;
    public static final byte RSQBR = 0x2;
    public static final byte EQUALS = 0x3;
    public static final byte ENDOFLINE = 0x4;
    public static final byte VALUE = 0x5;
    public static final byte INT = 0x06;
    public static final byte DOUBLE = 0x07;
    public static final byte STRING = 0x08;
    public static final byte BOOL = 0x09;
    public static final byte COMMA = 0x0A;
    public static final byte ASSOCIATION = 0x0B;
    public static final byte LBRACE = 0x0C;
    public static final byte RBRACE = 0x0D;
    public static final byte CONCAT = 0x0E;

    @Override
    public byte stringToByteCode(String word) {
        switch (word) {
            case "=":
                return ZenithJBMLParserByteCodes.EQUALS;
            case "[":
                return ZenithJBMLParserByteCodes.LSQBR;
            case "]":
                return ZenithJBMLParserByteCodes.RSQBR;
            case "{":
                return ZenithJBMLParserByteCodes.LBRACE;
            case "}":
                return ZenithJBMLParserByteCodes.RBRACE;
            case ":":
                return ZenithJBMLParserByteCodes.ASSOCIATION;
            case ",":
                return ZenithJBMLParserByteCodes.COMMA;
            // Only all-lower or all-upper spellings are booleans; "True" matches none of the
            // patterns below and is VALUE.
            case "true":
            case "TRUE":
            case "false":
            case "FALSE":
                return ZenithJBMLParserByteCodes.BOOL;
            case "&":
                return ZenithJBMLParserByteCodes.CONCAT;
        }

        if (word.equals("\n")) {
            return ZenithJBMLParserByteCodes.ENDOFLINE;
        } else if (word.matches(ZenithJBMLParserByteCodes.VAR_INT)) {
            return ZenithJBMLParserByteCodes.INT;
        } else if (word.matches(ZenithJBMLParserByteCodes.VAR_DOUBLE)) {
            return ZenithJBMLParserByteCodes.DOUBLE;
        } else if (word.matches(ZenithJBMLParserByteCodes.VAR_STRING)) {
            return ZenithJBMLParserByteCodes.STRING;
        } else {
            return ZenithJBMLParserByteCodes.VALUE;
        }
    }

    @Override
    public String symbolToString(int symbol) {
        return "";
    }

    @Override
    public String delimiterCharacters() {


        // Unlike INI, space also splits words here, along with ":", "{", "}", "," and "&". A line
        // break is "\n", or "\r\n" whose "\r" is whitespace, whatever the platform.
        return " =[],:{}&\n";
    }

    @Override
    public String quoteTypes() {
        return "\"'";
    }

    @Override
    public String[] listOfSubsequentCharacters() {
        // "=>" has no case in stringToByteCode, so a word equal to it is VALUE.
        return new String[]{"=>"};
    }

    @Override
    public String[] listOfBoundWords() {
        return new String[]{};
    }

    @Override
    public String[] listOfWhitespaces() {
        return new String[]{" ", "\r"};
    }

    @Override
    public java.util.ArrayList<ZPEComment> listOfComments() {
        java.util.ArrayList<ZPEComment> commentsList = new java.util.ArrayList<>();

        commentsList.add(new ZPEComment("#", "\n"));
        return commentsList;
    }

}
