/*
 * Tells the parsing engine how to split JSON text into words and which byte code each word gets.
 * stringToByteCode tries its patterns and literals in a fixed order, so the first match wins. The
 * other methods supply the delimiter, quote, whitespace and comment settings the engine reads.
 */
package solnotra.parsers.json;

import solnotra.zpe.parser.Tokeniser;
import solnotra.zpe.parser.ZPEComment;

import java.util.ArrayList;

class ZenithJSONParserByteCodes implements Tokeniser
{

    /**
     * These patterns are used with String.matches, so each must match the whole word.
     */
    static final String VAR_INT = "(((-[0-9]+)|[1-9][0-9]*)([eE]\\+?[0-9]+)?)";
    static final String VAR_DOUBLE = "(-?[0-9]+((\\.)?[0-9]*))([eE][+-]?[0-9]+)?";
    /**
     * A double-quoted run in which a backslash may escape any one character, so a word holding an
     * escaped quote inside its quotes is still one STRING.
     */
    static final String VAR_STRING = "\"([^\"\\\\]*(\\\\.[^\"\\\\]*)*)\"";

    static final String VAR_NULL = "null";
    static final String VAR_TRUE = "true";
    static final String VAR_FALSE = "false";
    static final String VAR_BOOLEAN = "(true|false)";

    /**
     * Value codes take 0 to 5 and punctuation 10 to 15; the decoder compares getCurrentSymbol
     * against these constants.
     */
    public final static byte INT = 0;
    public final static byte DOUBLE = 1;
    public final static byte BOOL = 2;
    public final static byte STRING = 3;
    public final static byte LIST = 4;
    public final static byte NULL = 5;

    public final static byte COLON = 10;
    public final static byte COMMA = 11;
    public final static byte LSQBR = 12;
    public final static byte RSQBR = 13;
    public final static byte LBRACE = 14;
    public final static byte RBRACE = 15;

    @Override
    public byte stringToByteCode(String word)
    {
        // VAR_INT needs a leading 1-9 or a minus sign, so "7", "-3" and "1e5" are INT while "0"
        // and "1.5" fall through to VAR_DOUBLE and become DOUBLE.
        if (word.matches(VAR_INT))
        {
            return INT;
        } else if (word.matches(VAR_DOUBLE))
        {
            return DOUBLE;
        } else if (word.matches(VAR_BOOLEAN))
        {
            return BOOL;
        } else if (word.matches(VAR_STRING))
        {
            return STRING;
        } else if (word.equals(","))
        {
            return COMMA;
        } else if (word.equals("["))
        {
            return LSQBR;
        } else if (word.equals("]"))
        {
            return RSQBR;
        } else if (word.equals("{"))
        {
            return LBRACE;
        } else if (word.equals("null"))
        {
            return NULL;
        } else if (word.equals("}"))
        {
            return RBRACE;
        } else if (word.equals(":"))
        {
            return COLON;
        } else
        {
            // Words matching nothing get -1, a code no constant uses; in a value position the
            // decoder then throws.
            return -1;
        }
    }

    @Override
    public String symbolToString(int symbolCode)
    {
        switch (symbolCode)
        {
            case INT:
                return "INT";
            case DOUBLE:
                return "DOUBLE";
            case BOOL:
                return "BOOL";
            case STRING:
                return "STRING";
            case LIST:
                return "LIST";
            case NULL:
                return "NULL";
            case COMMA:
                return "COMMA";
            case LSQBR:
                return "LSQBR";
            case RSQBR:
                return "RSQBR";
            case LBRACE:
                return "LBRACE";
            case RBRACE:
                return "RBRACE";
            case COLON:
                return "COLON";
            default:
                // Any code not listed, -1 included, gives this text.
                return "!UNKNOWN!";
        }
    }

    @Override
    public String delimiterCharacters()
    {
        // Brackets, braces, colon, comma, space and the platform line separator all split words.
        return "[]{}:, " + System.lineSeparator();
    }

    @Override
    public String[] listOfSubsequentCharacters()
    {
        return new String[]{};
    }

    @Override
    public String quoteTypes()
    {
        return "\"";
    }

    @Override
    public String[] listOfWhitespaces()
    {
        return new String[]{" ", "\n", "\r", System.lineSeparator()};
    }

    @Override
    public String[] listOfBoundWords()
    {
        return new String[]{};
    }

    @Override
    public ArrayList<ZPEComment> listOfComments()
    {
        ArrayList<ZPEComment> output = new ArrayList<>();
        // A // comment runs up to the platform line separator.
        output.add(new ZPEComment("//", System.lineSeparator()));
        return output;
    }
}
