/*
 * Parses JBML text into a map of groups whose lines are "key = value" pairs. A value may be a
 * number, a boolean, a quoted string, a nested list or map, or a reference to an earlier key, and
 * parts can be joined with "&". parseJBMLToMap walks the top-level lines and calls produceOne,
 * which descends recursively into lists and maps. Both share the engine, the list of key names
 * seen so far, and the group being filled. Each value read leaves the engine on its last token,
 * and the caller then advances past it.
 */
package solnotra.parsers.jbml;

import solnotra.HelperFunctions;
import solnotra.zpe.core.ZPEHelperFunctions;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.parser.v4.ZenithParsingEngine;
import solnotra.zpe.types.ZPEBoolean;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPEMap;
import solnotra.zpe.types.ZPENumber;
import solnotra.zpe.types.ZPEString;

import java.util.ArrayList;
import java.util.Objects;

/**
 * JBML parser.
 *
 */
public class ZenithJBMLParser {

    ZenithParsingEngine parser;
    /**
     * Holds every key name read so far, from any group; produceOne treats a bare word as a
     * reference only if it appears here.
     */
    ArrayList<String> keys = new ArrayList<>();

    /**
     * Skips any run of line breaks, so lists and maps may span several lines.
     */
    private static void eatNewLines(ZenithParsingEngine parser) {
        while (parser.getCurrentSymbol() == ZenithJBMLParserByteCodes.ENDOFLINE) {
            parser.getNextSymbol();
        }
    }

    /**
     * Reads one value starting at the current symbol and leaves the engine on that value's last
     * token, such as the closing bracket of a list. A word that is neither a known reference nor a
     * literal gives null, and so does any other symbol.
     */
    private static ZPEType produceOne(ZenithJBMLParser jbml) throws MalformedJBMLException {
        if (jbml.parser.getCurrentSymbol() == ZenithJBMLParserByteCodes.VALUE) {

            if (jbml.keys.contains(jbml.parser.getCurrentWord())) {
                if (jbml.group == null) {
                    // A reference outside of any group cannot be resolved
                    return null;
                }
                // A reference is looked up only in the current group, even though keys holds names
                // from every group.
                if (jbml.group.containsKey(new ZPEString(jbml.parser.getCurrentWord()))) {
                    ZPEType output = jbml.group.get(new ZPEString(jbml.parser.getCurrentWord()));

                    // In a group holding a = 1, the value a & "x" works as follows. peekAhead sees
                    // "&" without consuming it, the two steps move past a and "&" onto the right
                    // operand, and the result is "1" joined to whatever produceOne returns there.
                    if (jbml.parser.peekAhead() == ZenithJBMLParserByteCodes.CONCAT) {
                        jbml.parser.getNextSymbol();
                        jbml.parser.getNextSymbol();
                        return new ZPEString(output.toString() + produceOne(jbml));
                    } else {
                        return output;
                    }
                }

            }


        } else if (jbml.parser.getCurrentSymbol() == ZenithJBMLParserByteCodes.STRING) {
            String output = jbml.parser.getCurrentWord();
            if (jbml.parser.peekAhead() == ZenithJBMLParserByteCodes.CONCAT) {
                jbml.parser.getNextSymbol();
                jbml.parser.getNextSymbol();
                output += produceOne(jbml);
            }

            return new ZPEString(output);

        } else if (jbml.parser.getCurrentSymbol() == ZenithJBMLParserByteCodes.DOUBLE) {
            return new ZPENumber(HelperFunctions.stringToDouble(jbml.parser.getCurrentWord()));
        } else if (jbml.parser.getCurrentSymbol() == ZenithJBMLParserByteCodes.INT) {
            return new ZPENumber(HelperFunctions.stringToLong(jbml.parser.getCurrentWord()));
        } else if (jbml.parser.getCurrentSymbol() == ZenithJBMLParserByteCodes.BOOL) {
            return new ZPEBoolean(ZPEHelperFunctions.ToBoolean(jbml.parser.getCurrentWord()));
        } else if (jbml.parser.getCurrentSymbol() == ZenithJBMLParserByteCodes.LSQBR) {

            ZPEList list = new ZPEList();

            // Moves past "["; the checks below allow an empty list and a comma before "]", so "[1,
            // 2,]" gives two items.
            jbml.parser.getNextSymbol();
            while (jbml.parser.getCurrentSymbol() != ZenithJBMLParserByteCodes.RSQBR) {

                ZenithJBMLParser.eatNewLines(jbml.parser);
                if (jbml.parser.getCurrentSymbol() == ZenithJBMLParserByteCodes.RSQBR) {
                    break;
                }


                ZPEType item = ZenithJBMLParser.produceOne(jbml);

                list.add(item);

                jbml.parser.getNextSymbol();
                ZenithJBMLParser.eatNewLines(jbml.parser);

                if (jbml.parser.getCurrentSymbol() == ZenithJBMLParserByteCodes.RSQBR) {
                    break;
                }
                ZenithJBMLParser.eatNewLines(jbml.parser);

                if (jbml.parser.getCurrentSymbol() != ZenithJBMLParserByteCodes.COMMA) {
                    throw new MalformedJBMLException("ZenithJBMLParser: Expected comma.");
                }

                jbml.parser.getNextSymbol();
                ZenithJBMLParser.eatNewLines(jbml.parser);

            }
            return list;
        } else if (jbml.parser.getCurrentSymbol() == ZenithJBMLParserByteCodes.LBRACE) {
            ZPEMap map = new ZPEMap();

            // Each entry's key and value are read by produceOne, so a key may be a string, a
            // number or a reference, and a bare unknown word gives a null key.
            jbml.parser.getNextSymbol();
            while (jbml.parser.getCurrentSymbol() != ZenithJBMLParserByteCodes.RBRACE) {

                ZenithJBMLParser.eatNewLines(jbml.parser);
                if (jbml.parser.getCurrentSymbol() == ZenithJBMLParserByteCodes.RBRACE) {
                    break;
                }

                ZPEType key = ZenithJBMLParser.produceOne(jbml);

                jbml.parser.getNextSymbol();
                ZenithJBMLParser.eatNewLines(jbml.parser);


                if (jbml.parser.getCurrentSymbol() != ZenithJBMLParserByteCodes.ASSOCIATION) {
                    throw new MalformedJBMLException("ZenithJBMLParser: Expected colon.");
                }

                jbml.parser.getNextSymbol();

                ZenithJBMLParser.eatNewLines(jbml.parser);

                ZPEType value = ZenithJBMLParser.produceOne(jbml);

                jbml.parser.getNextSymbol();
                ZenithJBMLParser.eatNewLines(jbml.parser);

                map.put(key, value);

                if (jbml.parser.getCurrentSymbol() == ZenithJBMLParserByteCodes.RBRACE) {
                    break;
                }

                ZenithJBMLParser.eatNewLines(jbml.parser);
                if (jbml.parser.getCurrentSymbol() != ZenithJBMLParserByteCodes.COMMA) {
                    throw new MalformedJBMLException("ZenithJBMLParser: Expected comma.");
                }

                jbml.parser.getNextSymbol();
                ZenithJBMLParser.eatNewLines(jbml.parser);

            }

            return map;
        }

        return null;
    }

    ZPEMap group = null;

    /**
     * Parses a String, in JBML format, to a Map.
     *
     * @param jbml The JBML string to parse.
     * @return ZPEMap A Map of groups and keys and values.
     * @throws MalformedJBMLException If the format is invalid.
     */
    public ZPEMap parseJBMLToMap(String jbml) throws MalformedJBMLException {
        ZPEMap output = new ZPEMap();
        String currentGroup = "";
        // Both are reset so that group and reference names from an earlier call do not carry over.
        group = null;
        keys.clear();

        parser = new ZenithParsingEngine(jbml, false, new ZenithJBMLParserByteCodes());

        parser.getNextSymbol();

        // -2 marks the end of the input
        while (parser.getCurrentSymbol() != -2) {

            while (parser.getCurrentSymbol() == ZenithJBMLParserByteCodes.ENDOFLINE) {
                parser.getNextSymbol();
            }
            if (parser.getCurrentSymbol() == -2) {
                break;
            }

            if (parser.getCurrentSymbol() == ZenithJBMLParserByteCodes.LSQBR) {

                String newGroup = parser.parseTo(ZenithJBMLParserByteCodes.RSQBR).trim();

                // The group just finished is stored before switching; before the first header
                // currentGroup is empty and nothing is stored.
                if (!currentGroup.isEmpty()) {
                    output.put(new ZPEString(currentGroup), group);
                }
                currentGroup = newGroup;

                // A header starts a new empty map, or carries on filling the group stored under its name.
                group = output.get(new ZPEString(currentGroup)) instanceof ZPEMap stored ? stored : new ZPEMap();
                parser.getNextSymbol();
            } else if (parser.getCurrentSymbol() != ZenithJBMLParserByteCodes.ENDOFLINE) {
                String key = parser.getCurrentWord();

                // The name is recorded before its value is read and before the "=" is checked.
                keys.add(key);

                parser.getNextSymbol();
                if (parser.getCurrentWord().equals("=")) {

                    parser.getNextSymbol();
                    // produceOne starts on the first token after "="; the following getNextSymbol
                    // steps off the value's last token.
                    ZPEType value = produceOne(this);

                    parser.getNextSymbol();
                    // Before any header, group is null and the pair goes straight into output.
                    Objects.requireNonNullElse(group, output).put(new ZPEString(key), value);
                } else {
                    throw new MalformedJBMLException("ZenithJBMLParser: Unexpected value " + parser.getCurrentWord());
                }
            }
        }

        // For input "a = 1" with no header, output ends with a mapped to the number 1 plus ""
        // mapped to null; with headers, the last group is stored under its name.
        if (!currentGroup.isEmpty() || !output.containsKey(new ZPEString(currentGroup))) {
            output.put(new ZPEString(currentGroup), group);
        }

        return output;
    }


}
