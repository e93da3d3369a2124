/*
 * Tokenising rules for the TOML reader. Words split on =, [, ], comma and \n; space and \r count
 * as whitespace, and # starts a comment that runs to \n. stringToByteCode gives each word a code,
 * with VALUE as the catch-all.
 */
package solnotra.parsers.toml;

import solnotra.zpe.parser.Tokeniser;
import solnotra.zpe.parser.ZPEComment;

import java.util.ArrayList;

public class ZenithTOMLParserByteCodes implements Tokeniser
{

    /**
     * VAR_INT needs a leading 1-9 or a minus sign, so "42", "-7" and "1e3" are INT while "0", "07"
     * and "3.14" match VAR_DOUBLE instead.
     */
    static final String VAR_INT = "(((-[0-9]+)|[1-9][0-9]*)([eE]\\+?[0-9]+)?)";
    static final String VAR_DOUBLE = "(-?[0-9]+((\\.)?[0-9]*))([eE][+-]?[0-9]+)?";
    static final String VAR_STRING = "\"([^\"\\\\]*(\\\\.[^\"\\\\]*)*)\"";

    public final static byte LSQBR = 1;
    public final static byte RSQBR = 2;
    public final static byte EQUALS = 3;
    public final static byte ENDOFLINE = 4;
    public final static byte VALUE = 5;

    public final static byte INT = 6;
    public final static byte DOUBLE = 7;
    public final static byte STRING = 8;
    public final static byte BOOL = 9;
    public final static byte COMMA = 10;

    @Override
    public byte stringToByteCode(String word)
    {
        // Punctuation and booleans are matched before the number patterns. Line breaks ("\n", or
        // "\r\n" whose "\r" is whitespace) are returned as ENDOFLINE because the parser relies on
        // them to split lines, whatever the platform.
        if (word.equals("="))
        {
            return EQUALS;
        } else if (word.equals("["))
        {
            return LSQBR;
        } else if (word.equals("]"))
        {
            return RSQBR;
        } else if (word.equals("true") || word.equals("false"))
        {
            return BOOL;
        } else if (word.equals(","))
        {
            return COMMA;
        } else if (word.equals("\n"))
        {
            return ENDOFLINE;
        } else if (word.matches(VAR_INT))
        {
            return INT;
        } else if (word.matches(VAR_DOUBLE))
        {
            return DOUBLE;
        } else if (word.matches(VAR_STRING))
        {
            return STRING;
        } else
        {
            // Keys and any other unquoted text end up here; the parser reads keys by their word,
            // not their code, and produceOne turns a VALUE in value position into null.
            return VALUE;
        }
    }

    @Override
    public String symbolToString(int i)
    {
        // Returns an empty string for every code.
        return "";
    }

    @Override
    public String delimiterCharacters()
    {
        return "=[],\n";
    }

    @Override
    public String quoteTypes()
    {
        return "\"";
    }

    @Override
    public String[] listOfSubsequentCharacters()
    {
        return new String[]{};
    }

    @Override
    public String[] listOfBoundWords()
    {
        return new String[]{};
    }

    @Override
    public String[] listOfWhitespaces()
    {
        return new String[]{" ", "\r"};
    }

    @Override
    public ArrayList<ZPEComment> listOfComments()
    {
        ArrayList<ZPEComment> comments = new ArrayList<>();
        comments.add(new ZPEComment("#", "\n"));
        return comments;
    }
}
