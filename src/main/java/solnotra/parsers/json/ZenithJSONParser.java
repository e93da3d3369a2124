/*
 * Converts between JSON text and Zenith values in both directions. Decoding flattens the text to
 * one line and hands it to a ZenithParsingEngine that uses ZenithJSONParserByteCodes for its
 * tokens. It then walks the tokens by recursive descent through the engine held in the parser
 * field, so every decode helper reads and advances the same token position. Each decode helper
 * starts on the first token of its value and returns with the engine still on that value's last
 * token, and the caller then fetches whatever follows. Encoding dispatches on the runtime type of
 * the value and builds the text recursively. Decoded numbers and booleans stay as ZPEString values
 * holding the token text.
 */
package solnotra.parsers.json;

import solnotra.HelperFunctions;
import solnotra.zpe.core.ZPE;
import solnotra.zpe.core.ZPEObject;
import solnotra.zpe.core.ZPERuntimeEnvironment;
import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.parser.v5.ZenithParsingEngine;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPEMap;
import solnotra.zpe.types.ZPEOrderedAssociativeArray;
import solnotra.zpe.types.ZPEString;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class ZenithJSONParser
{

    /**
     * Token state for the decode in progress; jsonDecode replaces it on each call and the
     * recursive helpers share it.
     */
    ZenithParsingEngine parser;

    /**
     * Used for testing.
     */
    public static void main(String[] args)
    {
        String content;
        try
        {
            content = HelperFunctions.readFileAsString("/Users/user/test.json", "utf-8");
            ZenithJSONParser jbjson = new ZenithJSONParser();
            // With useObjects false, JSON objects come back as ZPEMap; the result is then
            // re-encoded to print the round trip.
            Object decoded = jbjson.jsonDecode(content, false);

            System.out.println(decoded);
            System.out.println(jbjson.jsonEncode(decoded));

            System.out.println("Done");
        } catch (IOException | ZPERuntimeException e)
        {
            ZPE.printError("File not found!");
        } catch (MalformedJSONException e)
        {
            ZPE.printError(e.getMessage());
        }
    }

    /**
     * Joins the trimmed, non-empty lines with one space after each, so the engine sees no line
     * breaks; for example "  [1,\n  2]\n" becomes "[1, 2] " with a trailing space.
     */
    private String line_trimmer(String text)
    {
        StringBuilder out = new StringBuilder();
        Scanner scanner = new Scanner(text);
        while (scanner.hasNextLine())
        {
            String ln = scanner.nextLine();
            ln = ln.trim();
            if (!ln.isEmpty())
            {
                out.append(ln).append(" ");
            }
        }
        scanner.close();
        return out.toString();
    }

    /**
     * Converts a value such as a {@link ZPEMap}, {@link ZPEList} or primitive into a corresponding JSON representation.
     *
     * @param value The Zenith value to convert into JSON.
     * @return JSON representation
     */
    public String jsonEncode(Object value)
    {
        // Map is tested before List and ZPEObject, so a value that is both takes the map form.
        // Numbers, booleans and any other type fall through to toString and are written unquoted,
        // unlike in getInnerValue.
        if (value instanceof Map)
        {
            return mapToJSON(value);
        } else if (value instanceof List)
        {
            return listToJSON(value);
        } else if (value instanceof ZPEObject)
        {
            return zpeObjectToJSON(value);
        } else if (value instanceof String || value instanceof ZPEString)
        {
            return quote(value.toString());
        } else
        {
            if (value == null)
            {
                return "null";
            } else
            {
                return value.toString();
            }
        }
    }

    /**
     * Convert parsed JSON value into the appropriate Zenith type
     *
     * @param json       The JSON text to convert
     * @param useObjects Whether to use a {@link ZPEMap} or {@link ZPEObject} for JSON dictionary objects
     * @return A ZPEType
     * @throws ZPERuntimeException   Thrown if an issue occurs
     * @throws MalformedJSONException Thrown if badly formatted JSON
     */
    public ZPEType jsonDecode(String json, boolean useObjects) throws ZPERuntimeException, MalformedJSONException
    {
        // A new engine per call starts the token position afresh; the first getNextSymbol loads
        // the opening token so the checks below can read it.
        parser = new ZenithParsingEngine(line_trimmer(json), false, new ZenithJSONParserByteCodes());
        parser.getNextSymbol();

        // Only an array or object at the top level yields a value; a top-level null, a bare scalar
        // or an unknown token gives null, and nothing after the closing bracket is read.
        if (parser.getCurrentSymbol() == ZenithJSONParserByteCodes.LSQBR)
        {
            return jsonToList(useObjects);
        } else if (parser.getCurrentSymbol() == ZenithJSONParserByteCodes.LBRACE)
        {
            if (useObjects)
            {
                return jsonToZPEObject();
            } else
            {
                return jsonToMap();
            }
        } else if (parser.getCurrentSymbol() == ZenithJSONParserByteCodes.NULL)
        {
            return null;
        }

        return null;
    }

    /**
     * Encodes list elements and map values. Only Integer, Double and Long stay unquoted here;
     * every other leaf, Boolean and ZPEString included, is quoted, so a decoded number held as the
     * ZPEString 1 is written back as the JSON string "1".
     */
    private String getInnerValue(Object value)
    {
        if (value instanceof Map)
        {
            return mapToJSON(value);
        } else if (value instanceof List)
        {
            return listToJSON(value);
        } else if (value instanceof ZPEObject)
        {
            return zpeObjectToJSON(value);
        } else if (value instanceof Integer || value instanceof Double || value instanceof Long)
        {
            return value.toString();
        } else
        {
            if (value == null)
            {
                return "null";
            }
            return quote(value.toString());
        }
    }

    /**
     * Writes text as a JSON string. Quotes, backslashes and control characters are escaped in the
     * standard forms, which decode reads back to the same text.
     */
    private static String quote(String text)
    {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray())
        {
            if (c == '"' || c == '\\')
            {
                out.append('\\').append(c);
            } else if (c < 0x20)
            {
                out.append(c == '\n' ? "\\n" : c == '\r' ? "\\r" : c == '\t' ? "\\t" : String.format("\\u%04x", (int) c));
            } else
            {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /**
     * Property names and values both go through jsonEncode, so values follow the top-level rules
     * rather than those of getInnerValue. The counter i puts a comma after every property but the
     * last; an object with no properties gives "{}".
     */
    private String zpeObjectToJSON(Object obj)
    {
        ZPEObject zpeObject = (ZPEObject) obj;
        StringBuilder out = new StringBuilder("{");
        final int size = zpeObject.getProperties().length;
        int i = 0;
        for (Object property : zpeObject.getProperties())
        {
            Object v = zpeObject.getProperty(property.toString());
            out.append(jsonEncode(property)).append(":").append(jsonEncode(v));
            if (i + 1 != size)
            {
                out.append(",");
            }
            i++;
        }
        out.append("}");
        return out.toString();
    }

    private String listToJSON(Object obj)
    {
        List list = (List) obj;
        StringBuilder out = new StringBuilder("[");
        // Commas go between elements and not after the last, so Integer elements 1 and 2 give
        // "[1,2]" and an empty list gives "[]".
        for (int i = 0; i < list.size(); i++)
        {
            out.append(getInnerValue(list.get(i)));
            if (i + 1 != list.size())
            {
                out.append(",");
            }
        }
        return out + "]";
    }

    private String mapToJSON(Object obj)
    {

        Object[] keys;
        Map map = (Map) obj;

        StringBuilder out = new StringBuilder("{");

        // Key order comes from keys() for an ordered associative array and from keySet()
        // otherwise; keys are encoded with jsonEncode and values with getInnerValue, joined by " :
        // ".
        if (map instanceof ZPEOrderedAssociativeArray)
        {
            keys = ((ZPEOrderedAssociativeArray) map).keys();
        } else
        {
            keys = map.keySet().toArray();
        }

        for (int i = 0; i < keys.length; i++)
        {
            out.append(jsonEncode(keys[i]))
                    .append(" : ")
                    .append(getInnerValue(map.get(keys[i])));

            if (i + 1 != map.size())
            {
                out.append(",");
            }
        }

        return out + "}";
    }

    /**
     * Reads the value at the current token without moving past it. Arrays and objects recurse and
     * return on their closing bracket; a COMMA, a closing bracket or a word coded -1 throws. JSON
     * null comes back as Java null, which the caller stores as is.
     */
    private ZPEType jsonValueToValueObject(boolean useObjects) throws ZPERuntimeException, MalformedJSONException
    {
        int symbol = parser.getCurrentSymbol();
        if (symbol == ZenithJSONParserByteCodes.BOOL || symbol == ZenithJSONParserByteCodes.STRING || symbol == ZenithJSONParserByteCodes.DOUBLE || symbol == ZenithJSONParserByteCodes.INT)
        {
            return new ZPEString(parser.getCurrentWord());
        } else if (symbol == ZenithJSONParserByteCodes.NULL)
        {
            return null;
        } else if (symbol == ZenithJSONParserByteCodes.LSQBR)
        {
            return jsonToList(useObjects);
        } else if (symbol == ZenithJSONParserByteCodes.LBRACE)
        {
            if (useObjects)
            {
                return jsonToZPEObject();
            } else
            {
                return jsonToMap();
            }
        } else
        {
            throw new MalformedJSONException("ZenithJSONParser: Unexpected value");
        }
    }

    /**
     * Requires the engine on LSQBR and leaves it on the matching RSQBR; an empty array returns at
     * once, already on RSQBR.
     */
    private ZPEList jsonToList(boolean useObjects) throws ZPERuntimeException, MalformedJSONException
    {
        ZPEList out = new ZPEList();
        if (parser.getCurrentSymbol() != ZenithJSONParserByteCodes.LSQBR)
        {
            throw new MalformedJSONException("No LSQBR found.");
        }
        parser.getNextSymbol();
        if (parser.getCurrentSymbol() == ZenithJSONParserByteCodes.RSQBR)
        {
            return out;
        }
        // For "[1, 2]": the loop reads 1, getNextSymbol returns COMMA, the next call moves onto 2,
        // which is read, then getNextSymbol returns RSQBR and the loop ends on it. For "[1,]" the
        // value read lands on RSQBR and throws.
        while (true)
        {
            out.add(jsonValueToValueObject(useObjects));
            if (parser.getNextSymbol() != ZenithJSONParserByteCodes.COMMA)
            {
                break;
            }
            // Skip past the comma to the next value
            parser.getNextSymbol();
        }
        // Any non-comma after an element must be the closing bracket, so a missing bracket or two
        // values with no comma between fail here.
        if (parser.getCurrentSymbol() != ZenithJSONParserByteCodes.RSQBR)
        {
            throw new MalformedJSONException("No RSQBR found.");
        }

        return out;
    }

    /**
     * Same token contract as jsonToList, using LBRACE and RBRACE. Each entry must be STRING,
     * COLON, value, and the key is the STRING token's word wrapped in a ZPEString. Nested values
     * are decoded with useObjects false, so inner objects stay maps.
     */
    private ZPEMap jsonToMap() throws ZPERuntimeException, MalformedJSONException
    {
        ZPEMap out = new ZPEMap();
        if (parser.getCurrentSymbol() != ZenithJSONParserByteCodes.LBRACE)
        {
            throw new MalformedJSONException("No LBRACE found.");
        }
        parser.getNextSymbol();
        if (parser.getCurrentSymbol() == ZenithJSONParserByteCodes.RBRACE)
        {
            return out;
        }
        while (true)
        {
            if (parser.getCurrentSymbol() != ZenithJSONParserByteCodes.STRING)
            {
                throw new MalformedJSONException("No STRING found.");
            }

            String key = parser.getCurrentWord();
            if (parser.getNextSymbol() != ZenithJSONParserByteCodes.COLON)
            {
                throw new MalformedJSONException("No COLON found.");
            }
            parser.getNextSymbol();

            ZPEType value = jsonValueToValueObject(false);
            out.put(new ZPEString(key), value);

            if (parser.getNextSymbol() != ZenithJSONParserByteCodes.COMMA)
            {
                break;
            }
            parser.getNextSymbol();
        }
        if (parser.getCurrentSymbol() != ZenithJSONParserByteCodes.RBRACE)
        {
            throw new MalformedJSONException("No RBRACE found.");
        }

        return out;
    }

    /**
     * Mirrors jsonToMap but sets each entry as a property of a new ZPEObject, and decodes nested
     * objects, including those inside arrays, as ZPEObjects too.
     */
    private ZPEObject jsonToZPEObject() throws ZPERuntimeException, MalformedJSONException
    {
        // The object is built with a fresh runtime environment and a null parent.
        ZPEObject out = new ZPEObject(new ZPERuntimeEnvironment(), null, "Anonymous object");
        if (parser.getCurrentSymbol() != ZenithJSONParserByteCodes.LBRACE)
        {
            throw new MalformedJSONException("No LBRACE found.");
        }
        parser.getNextSymbol();
        if (parser.getCurrentSymbol() == ZenithJSONParserByteCodes.RBRACE)
        {
            return out;
        }
        while (true)
        {
            if (parser.getCurrentSymbol() != ZenithJSONParserByteCodes.STRING)
            {
                throw new MalformedJSONException("No STRING found.");
            }

            String key = parser.getCurrentWord();
            if (parser.getNextSymbol() != ZenithJSONParserByteCodes.COLON)
            {
                throw new MalformedJSONException("No COLON found.");
            }
            parser.getNextSymbol();

            ZPEType value = jsonValueToValueObject(true);
            out.setProperty(key, value);

            if (parser.getNextSymbol() != ZenithJSONParserByteCodes.COMMA)
            {
                break;
            }
            parser.getNextSymbol();
        }
        if (parser.getCurrentSymbol() != ZenithJSONParserByteCodes.RBRACE)
        {
            throw new MalformedJSONException("No RBRACE found.");
        }

        return out;
    }
}
