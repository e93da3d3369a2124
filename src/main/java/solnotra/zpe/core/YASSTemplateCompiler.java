/*
 * Turns template text into a linked list of IAST nodes: literal words become string nodes and each
 * ${ ... } section is compiled as a YASS expression. TemplateByteCodes tells the shared parsing
 * engine to split only on $, { and }, with space and the platform line separator as whitespace. A
 * caller may call addGlobals first so expressions can see variables from another compiler, and
 * toIAST then walks the tokens once.
 */
package solnotra.zpe.core;

import solnotra.zpe.exceptions.CompileException;
import solnotra.zpe.parser.Tokeniser;
import solnotra.zpe.parser.ZPEComment;
import solnotra.zpe.parser.v4.ZenithParsingEngine;

import java.util.ArrayList;

public class YASSTemplateCompiler {

    public static class TemplateByteCodes implements Tokeniser {
        public static final byte DOLLAR = 1;
        public static final byte LBRACE = 2;
        public static final byte RBRACE = 3;
        public static final byte STRING = 4;

        @Override
        public byte stringToByteCode(String word) {
            // Every word other than the three delimiters is text.
            return switch (word) {
                case "$" -> DOLLAR;
                case "{" -> LBRACE;
                case "}" -> RBRACE;
                default -> STRING;
            };
        }

        @Override
        public String symbolToString(int symbol) {
            return "";
        }

        @Override
        public String delimiterCharacters() {
            return "{}$";
        }

        @Override
        public String quoteTypes() {
            return "~~";
        }

        @Override
        public String[] listOfSubsequentCharacters() {
            return new String[0];
        }

        @Override
        public String[] listOfBoundWords() {
            return new String[]{
                    "$"
            };
        }

        @Override
        public String[] listOfWhitespaces() {
            return new String[]{
                    " ",
                System.lineSeparator()
            };
        }

        @Override
        public ArrayList<ZPEComment> listOfComments() {
            return new ArrayList<>();
        }
    }

    private final ZenithParsingEngine parser;

    /**
     * Compiles the inside of each ${ } section; addGlobals replaces its global scope.
     */
    private final YASSCompiler compiler = new YASSCompiler();

    public YASSTemplateCompiler(String source){
        this.parser = new ZenithParsingEngine(source, false, new TemplateByteCodes());

    }

    void addGlobals(YASSCompiler basis){
        // The new global scope receives a copy of every variable from every function in the basis
        // compiler's function list, so template expressions can refer to those names.
        this.compiler.global = new YASSCompiler.CompilerFunction(basis);
        for(YASSCompiler.CompilerFunction f : basis.functionList){
            for(String v : f.keySet()){
                this.compiler.global.setVariable(v, f.get(v));
            }
        }
    }

    public IAST toIAST() throws CompileException {

        this.parser.disableEscapeCharacters(true);
        // top is a placeholder head and the result is top.next, so the result is null when no node
        // was added.
        IAST top = new IAST();
        IAST current = top;

        // Plain text becomes string nodes; ${ ... } is compiled as an expression
        this.parser.getNextSymbol();

        while(this.parser.hasNext()){
            if(this.parser.getCurrentSymbol() == TemplateByteCodes.DOLLAR) {
                // A $ not followed by { adds no node and is dropped.
                if (this.parser.peekAhead() == TemplateByteCodes.LBRACE) {
                    this.parser.getNextSymbol();
                    IAST expression = new IAST();
                    expression.type = YASSByteCodes.TERM;
                    String code = this.parser.parseTo(TemplateByteCodes.RBRACE);
                    // The compiled root node is skipped; its next node starts the expression.
                    expression.value = this.compiler.compile(code).next;
                    // When the second node of the expression is a maths operator, as in ${a + b},
                    // the expression gets an extra TERM wrapper around it.
                    if(((IAST) expression.value).next != null && ZPEHelperFunctions.isMathsOperatorByte(((IAST) expression.value).next.type)){
                        IAST wrap = new IAST();
                        wrap.type = YASSByteCodes.TERM;
                        wrap.value = expression.value;
                        expression.value = wrap;
                    }
                    current.next = expression;
                    current = current.next;
                }
            } else {
                IAST textNode = new IAST();
                textNode.type = TemplateByteCodes.STRING;
                textNode.value = this.parser.getCurrentWord();
                current.next = textNode;
                current = current.next;
            }


            // Advances after every token, whether or not it made a node, so the loop ends at the
            // input's end.
            this.parser.getNextSymbol();
        }

        return top.next;

    }

}
