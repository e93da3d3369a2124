/*
 * Reads TOML-style text into a ZPEMap, using a ZenithParsingEngine with ZenithTOMLParserByteCodes
 * for its tokens. parseTOMLToMap walks the text line by line: key = value lines go into the
 * current group map, or into the output itself before any [group] header, and each header switches
 * to a new group. produceOne turns the value at the current token into a Zenith value, reading
 * arrays recursively. Like the line loop, it leaves the engine on the value's last token.
 */
package solnotra.parsers.toml;

import solnotra.HelperFunctions;
import solnotra.zpe.core.ZPEHelperFunctions;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.parser.v4.ZenithParsingEngine;
import solnotra.zpe.types.ZPEBoolean;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPEMap;
import solnotra.zpe.types.ZPENumber;
import solnotra.zpe.types.ZPEString;

import java.util.Objects;

public class ZenithTOMLParser
{

    ZenithParsingEngine parser;

    /**
     * Numbers are converted here: INT words through stringToLong and DOUBLE words through
     * stringToDouble, so "0", which is coded DOUBLE, yields a double. A word coded VALUE, such as
     * a bare name, gives null.
     */
    private static ZPEType produceOne(ZenithParsingEngine parser) throws MalformedTOMLException
    {

        if (parser.getCurrentSymbol() == ZenithTOMLParserByteCodes.STRING)
        {
            return new ZPEString(parser.getCurrentWord());
        } else if (parser.getCurrentSymbol() == ZenithTOMLParserByteCodes.DOUBLE)
        {
            return new ZPENumber(HelperFunctions.stringToDouble(parser.getCurrentWord()));
        } else if (parser.getCurrentSymbol() == ZenithTOMLParserByteCodes.INT)
        {
            return new ZPENumber(HelperFunctions.stringToLong(parser.getCurrentWord()));
        } else if (parser.getCurrentSymbol() == ZenithTOMLParserByteCodes.BOOL)
        {
            return new ZPEBoolean(ZPEHelperFunctions.ToBoolean(parser.getCurrentWord()));
        } else if (parser.getCurrentSymbol() == ZenithTOMLParserByteCodes.LSQBR)
        {
            // Line breaks may fall anywhere between items and a comma may precede the closing
            // bracket: for "[1,\n2,\n]" the loop reads 1 and 2, skips each comma and line break,
            // then meets RSQBR at the loop test and returns with the engine on it.
            ZPEList list = new ZPEList();

            parser.getNextSymbol();

            while (parser.getCurrentSymbol() != ZenithTOMLParserByteCodes.RSQBR)
            {
                while (parser.getCurrentSymbol() == ZenithTOMLParserByteCodes.ENDOFLINE)
                {
                    parser.getNextSymbol();
                }
                if (parser.getCurrentSymbol() == ZenithTOMLParserByteCodes.RSQBR)
                {
                    break;
                }

                ZPEType item = produceOne(parser);
                list.add(item);
                // Steps past the item's last token, which for a nested array is its RSQBR.
                parser.getNextSymbol();
                while (parser.getCurrentSymbol() == ZenithTOMLParserByteCodes.ENDOFLINE)
                {
                    parser.getNextSymbol();
                }

                if (parser.getCurrentSymbol() == ZenithTOMLParserByteCodes.RSQBR)
                {
                    return list;
                }

                while (parser.getCurrentSymbol() == ZenithTOMLParserByteCodes.ENDOFLINE)
                {
                    parser.getNextSymbol();
                }
                if (parser.getCurrentSymbol() != ZenithTOMLParserByteCodes.COMMA)
                {
                    throw new MalformedTOMLException("ZenithTOMLParser: Expected comma.");
                }

                parser.getNextSymbol();
                while (parser.getCurrentSymbol() == ZenithTOMLParserByteCodes.ENDOFLINE)
                {
                    parser.getNextSymbol();
                }
            }

            return list;

        } else
        {
            return null;
        }
    }

    /**
     * Returns a map holding the keys from lines before the first header plus one nested ZPEMap per
     * group name.
     */
    public ZPEMap parseTOMLToMap(String text) throws MalformedTOMLException
    {
        ZPEMap output = new ZPEMap();

        ZPEMap group = null;

        String currentGroup = "";

        parser = new ZenithParsingEngine(text, false, new ZenithTOMLParserByteCodes());
        parser.getNextSymbol();

        // -2 marks the end of the input
        while (parser.getCurrentSymbol() != -2)
        {
            while (parser.getCurrentSymbol() == ZenithTOMLParserByteCodes.ENDOFLINE)
            {
                parser.getNextSymbol();
            }

            if (parser.getCurrentSymbol() == -2)
            {
                break;
            }

            if (parser.getCurrentSymbol() == ZenithTOMLParserByteCodes.LSQBR)
            {
                // The String from parseTo(RSQBR) is trimmed and used as the group name.
                String newGroup = parser.parseTo(ZenithTOMLParserByteCodes.RSQBR).trim();
                // The group that is ending is stored in the output before the next map replaces
                // it: a new empty one, or the group stored before under a repeated name.
                if (!currentGroup.isEmpty())
                {
                    output.put(new ZPEString(currentGroup), group);
                }

                currentGroup = newGroup;
                group = output.get(new ZPEString(currentGroup)) instanceof ZPEMap stored ? stored : new ZPEMap();
                parser.getNextSymbol();
                continue;
            }

            if (parser.getCurrentSymbol() == ZenithTOMLParserByteCodes.ENDOFLINE)
            {
                continue;
            }

            // A non-header line starts with its key word, whatever code it got; the next word must
            // be exactly "=" or the line is rejected.
            String key = parser.getCurrentWord().trim();

            parser.getNextSymbol();
            if (!parser.getCurrentWord().equals("="))
            {
                throw new MalformedTOMLException("ZenithTOMLParser: Unexpected value " + parser.getCurrentWord());
            }
            parser.getNextSymbol();

            ZPEType value = produceOne(parser);
            // Moves past the value's last token, normally onto the line's ENDOFLINE or the -2 end
            // marker.
            parser.getNextSymbol();

            // Before any header, group is null, so entries go straight into output.
            Objects.requireNonNullElse(group, output).put(new ZPEString(key), value);
        }

        // Stores the last open group. With no header at all, currentGroup is empty and group null,
        // so unless output already holds an empty-string key it gains one mapped to null; "a = 1"
        // gives a mapped to 1 plus "" mapped to null.
        if (!currentGroup.isEmpty() || !output.containsKey(new ZPEString(currentGroup)))
        {
            output.put(new ZPEString(currentGroup), group);
        }

        return output;
    }

}
