/*
 * Maps INI words to byte codes: the three punctuation characters and the newline get their own
 * codes, and every other word is VALUE. It also sets "=", the brackets and "\n" as delimiters,
 * space and "\r" as whitespace, no quote characters, and ";" or "#" as comments that run to the
 * end of the line.
 */
package solnotra.parsers.ini;

import solnotra.zpe.parser.Tokeniser;
import solnotra.zpe.parser.ZPEComment;

public class ZenithINIParserByteCodes implements Tokeniser {


    public static final byte LSQBR = 0x1;
    public static final byte RSQBR = 0x2;
    public static final byte EQUALS = 0x3;
    public static final byte ENDOFLINE = 0x4;
    public static final byte VALUE = 0x5;


    @Override
    public byte stringToByteCode(String word) {

        if (word.equals("=")) {
            return ZenithINIParserByteCodes.EQUALS;
        } else if (word.equals("[")) {
            return ZenithINIParserByteCodes.LSQBR;
        } else if (word.equals("]")) {
            return ZenithINIParserByteCodes.RSQBR;
        } else if (word.equals("\n")) {
            return ZenithINIParserByteCodes.ENDOFLINE;
        } else {
            // Any other word, such as a key, a value or a group name, is VALUE; ZenithINIParser
            // reads keys by their word, not by this code.
            return ZenithINIParserByteCodes.VALUE;
        }
    }

    @Override
    public String symbolToString(int symbol) {
        // Every code maps to an empty name.
        return "";
    }

    @Override
    public String delimiterCharacters() {


        // A line break is "\n", or "\r\n" whose "\r" is whitespace, whatever the platform.
        return "=[]\n";
    }

    @Override
    public String quoteTypes() {
        return "";
    }

    @Override
    public String[] listOfSubsequentCharacters() {
        return new String[]{};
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

        commentsList.add(new ZPEComment(";", "\n"));
        commentsList.add(new ZPEComment("#", "\n"));

        return commentsList;
    }

}
