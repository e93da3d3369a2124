package solnotra.parsers.ini;

import solnotra.zpe.parser.v4.ZenithParsingEngine;
import solnotra.zpe.types.ZPEMap;
import solnotra.zpe.types.ZPEString;

import java.util.Objects;

/**
 * This INI parser can be used to parse INI strings created as per the standards for the format.
 *
 *
 */
public class ZenithINIParser {

    ZenithParsingEngine parser;

    /**
     * Parses a String, in INI format, to a Map.
     *
     * @param ini The INI string to parse.
     * @return ZPEMap A Map of groups and keys and values.
     * @throws MalformedINIException If the format is invalid.
     */
    public ZPEMap parseINIToMap(String ini) throws MalformedINIException {
        ZPEMap output = new ZPEMap();
        ZPEMap group = null;
        String currentGroup = "";

        // A fresh engine per call, so keys and state from an earlier parse do not carry over.
        parser = new ZenithParsingEngine(ini, false, new ZenithINIParserByteCodes());

        parser.getNextSymbol();

        // -2 marks the end of the input
        while (parser.getCurrentSymbol() != -2) {

            // Blank lines are skipped before the end check, so trailing newlines end the loop
            // cleanly.
            while (parser.getCurrentSymbol() == ZenithINIParserByteCodes.ENDOFLINE) {
                parser.getNextSymbol();
            }
            if (parser.getCurrentSymbol() == -2) {
                break;
            }

            if (parser.getCurrentSymbol() == ZenithINIParserByteCodes.LSQBR) {
                String newGroup = parser.parseTo(ZenithINIParserByteCodes.RSQBR).trim();

                // The previous group is stored when the previous name is not empty.
                if (!currentGroup.isEmpty()) {
                    output.put(new ZPEString(currentGroup), group);
                }
                currentGroup = newGroup;

                // A header starts a new empty map, or carries on filling the group stored under its name.
                group = output.get(new ZPEString(currentGroup)) instanceof ZPEMap stored ? stored : new ZPEMap();
                parser.getNextSymbol();
            } else if (parser.getCurrentSymbol() != ZenithINIParserByteCodes.ENDOFLINE) {
                String key = parser.getCurrentWord().trim();
                parser.getNextSymbol();
                // A key must be followed directly by "="; anything else throws.
                if (parser.getCurrentWord().equals("=")) {
                    String value = parser.parseTo(ZenithINIParserByteCodes.ENDOFLINE).trim();

                    // Keys that come before any header go into the top-level map.
                    Objects.requireNonNullElse(group, output).put(new ZPEString(key), new ZPEString(value));
                } else {
                    throw new MalformedINIException("ZenithINIParser: Unexpected value " + parser.getCurrentWord());
                }
            }
        }

        // The last group is stored, replacing a top-level key of the same name as every group does.
        // With no headers at all, this adds "" mapped to null.
        if (!currentGroup.isEmpty() || !output.containsKey(new ZPEString(currentGroup))) {
            output.put(new ZPEString(currentGroup), group);
        }

        return output;
    }

}
