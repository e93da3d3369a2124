package solnotra.zpe.core;

import solnotra.HelperFunctions;
import solnotra.zpe.exceptions.CompileException;
import solnotra.zpe.exceptions.PasswordException;
import solnotra.zpe.parser.v5.ZenithParsingEngine;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static solnotra.zpe.core.YASSByteCodes.*;

/**
 * Compiles YASS code to a code tree (IAST). The node shapes are those that YASSUnfold, ZPE.ASTtoString
 * and the runtime read.
 */
public class YASSCompiler {

  /** The variables assigned by the top-level code. */
  public CompilerFunction global;
  /** The variables of the global code and of every function compiled so far. */
  public List<CompilerFunction> functionList = new ArrayList<>();

  private String code;
  private ZenithParsingEngine parser;
  private CompilerFunction currentFunction;

  public YASSCompiler() {
  }

  /**
   * @return a head node whose next chain holds the program's statements
   * @throws CompileException on a syntax error, naming its line
   */
  public IAST compile(String code) throws CompileException {
    if (global == null) {
      global = new CompilerFunction(this);
    }
    // Identity, not contains(): a CompilerFunction is a HashMap, so equals compares contents and
    // two functions with the same variables would count as one.
    if (functionList.stream().noneMatch(f -> f == global)) {
      functionList.add(global);
    }
    this.code = code;
    // Reset here so a compile that failed inside a function does not leave the next compile adding
    // variables to that function.
    currentFunction = global;
    parser = new ZenithParsingEngine(code, false, new YASSByteCodes());
    // Reads the first symbol; every parse method expects symbol() to be the current word when it
    // starts.
    next();

    IAST head = new IAST();
    head.next = parseBlock();
    // parseBlock stops at end and else, so a stray one at the top level ends up here.
    if (symbol() != END_OF_INPUT) {
      throw error("unexpected '" + parser.getCurrentWord() + "'");
    }
    return head;
  }

  /**
   * Compiles the code to a compiled file with no passcode. Unlike the 6-argument compile it also
   * writes code without functions or main, so that the cache of -r always holds the current code.
   *
   * @return status "0" with the output file
   * @throws CompileException on a syntax error
   */
  public Pair<String, String> compile(String code, String outFile, CompileDetails details, boolean isApplication) throws CompileException {
    // Written as a script, so it needs no main.
    save(compile(code), outFile, details, isApplication, null, true);
    return new Pair<>("0", outFile);
  }

  /**
   * Compiles the code, with the source of each included file added after it, to a compiled file:
   * a saved YASSCompiledExecutable.
   *
   * @param isApplication false for a library, which has no entry point
   * @param passcode when not null, the code tree is encrypted with a key made from it
   * @return status "0" with the output file, or "2" when the code has no functions (nothing is written)
   * @throws CompileException on a syntax error (status 0x01 to ZPEMain) or an included file that cannot be read
   */
  public Pair<String, String> compile(String code, String outFile, CompileDetails details, boolean isApplication, String passcode, String[] includeFiles) throws CompileException {
    StringBuilder source = new StringBuilder(code);
    for (String file : includeFiles) {
      try {
        // The line separator keeps an included file's first line off the last line of the code
        // before it; line numbers in errors count from the start of the joined source.
        source.append(System.lineSeparator()).append(HelperFunctions.readFileAsString(file, "utf-8"));
      } catch (IOException e) {
        throw new CompileException("The included file " + file + " could not be read.");
      }
    }
    IAST tree = compile(source.toString());
    IAST function = tree.next;
    // Only top-level statements are searched for a function.
    while (function != null && function.type != FUNCTION) {
      function = function.next;
    }
    if (function == null) {
      // Nothing is written for code without a function.
      return new Pair<>("2", outFile);
    }
    save(tree, outFile, details, isApplication, passcode, false);
    return new Pair<>("0", outFile);
  }

  /**
   * Writes the tree as a compiled file (a saved YASSCompiledExecutable), making its folder if needed.
   */
  private static void save(IAST tree, String outFile, CompileDetails details, boolean isApplication, String passcode, boolean script) {
    YASSCompiledExecutable executable = new YASSCompiledExecutable();
    executable.name = details.name;
    executable.author = details.author;
    // Recorded with the file, together with the time, so the compiler version and compile time can
    // be read back.
    executable.compilerVersion = ZPE.getVersionNumber();
    executable.compiledTime = System.currentTimeMillis();
    executable.library = !isApplication;
    executable.script = script;
    executable.setCode(tree, passcode);
    // getAbsoluteFile gives a bare file name a parent, the working folder; parent is null only at
    // the root.
    File parent = new File(outFile).getAbsoluteFile().getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }
    ZPEPerformanceEnhancedCache.save(outFile, executable);
  }

  private void next() {
    parser.getNextSymbol();
  }

  private byte symbol() {
    return parser.getCurrentSymbol();
  }

  private CompileException error(String message) {
    return error(message, parser.getLineNumber());
  }

  private CompileException error(String message, int line) {
    return new CompileException("Syntax error on line " + line + ": " + message + ".");
  }

  private String found() {
    return symbol() == END_OF_INPUT ? "the end of the code" : "'" + parser.getCurrentWord() + "'";
  }

  /** Checks the current word is the symbol, then moves past it. */
  private void expect(byte expected, String word) throws CompileException {
    if (symbol() != expected) {
      throw error("expected '" + word + "' but found " + found());
    }
    next();
  }

  private static IAST node(byte type) {
    IAST n = new IAST();
    n.type = type;
    return n;
  }

  private static boolean isTypeWord(byte s) {
    // The type words must stay one unbroken range of byte codes, from MIXED_TYPE to OBJECT_TYPE.
    return s >= MIXED_TYPE && s <= OBJECT_TYPE;
  }

  /** Statements up to an end, an else or the end of the code, chained by next. */
  private IAST parseBlock() throws CompileException {
    // A head node spares the loop an empty case; an empty block returns null.
    IAST head = node(ROOT);
    IAST last = head;
    while (symbol() != END_OF_INPUT && symbol() != END && symbol() != ELSE) {
      last.next = parseStatement();
      last = last.next;
    }
    return head.next;
  }

  /** Reads "end" followed by the word that closes the block opened on openLine. */
  private void parseEnd(byte closes, String word, int openLine) throws CompileException {
    if (symbol() != END) {
      throw new CompileException("Syntax error on line " + parser.getLineNumber() + ": the " + word + " on line " + openLine
          + " is not closed, expected 'end " + word + "' but found " + found() + ".");
    }
    next();
    // After end, the word of the block being closed must follow: "end while" does not close an if.
    expect(closes, "end " + word);
  }

  private IAST parseStatement() throws CompileException {
    switch (symbol()) {
      case PRIVATE, PUBLIC, GLOBAL, FUNCTION -> {
        // "function $f" declares a variable of function type; "function name(" defines a function.
        if (symbol() == FUNCTION && parser.peekAhead() == VAR) {
          next();
          return parseDeclaration(FUNCTION_TYPE);
        }
        return parseFunction();
      }
      case IF -> {
        int openLine = parser.getLineNumber();
        IAST n = parseIf();
        parseEnd(IF, "if", openLine);
        return n;
      }
      case WHILE -> {
        return parseWhile();
      }
      case FOR -> {
        return parseFor();
      }
      case RETURN -> {
        IAST n = node(RETURN);
        int returnLine = parser.getLineNumber();
        next();
        // A return takes a value only from its own line, so "return" ending a line is bare and the
        // next line is the next statement.
        if (parser.getLineNumber() == returnLine && symbol() != END && symbol() != ELSE && symbol() != END_OF_INPUT) {
          n.value = parseExpression();
        }
        return n;
      }
      case IMPORT -> {
        next();
        if (symbol() != STRING) {
          throw error("expected the quoted name of a library but found " + found());
        }
        IAST n = node(IMPORT);
        n.value = parser.getCurrentWord();
        next();
        return n;
      }
      case RECORD -> {
        return parseRecord();
      }
      case LBRA -> {
        byte ahead = parser.peekAhead();
        // A bracket followed by a type word starts a tuple declaration; any other bracket is an
        // expression, read after the switch.
        if (isTypeWord(ahead) || ahead == FUNCTION || ahead == RECORD) {
          return parseTupleDeclaration();
        }
      }
      default -> {
        if (isTypeWord(symbol())) {
          byte type = symbol();
          next();
          return parseDeclaration(type);
        }
      }
    }

    IAST expression = parseExpression();
    if (symbol() == ASSIGNMENT) {
      // A call or any other expression cannot be assigned to.
      if (expression.type != VAR && expression.type != INDEX) {
        throw error("only a variable or an index can be assigned to");
      }
      next();
      IAST n = node(ASSIGNMENT);
      n.middle = expression;
      n.value = parseExpression();
      // Only a plain variable is recorded, as mixed; assigning to an index records nothing.
      if (expression.type == VAR) {
        currentFunction.setVariable(expression.id, MIXED_TYPE);
      }
      return n;
    }
    // A call stands as a statement alone; any other expression is wrapped in a term.
    if (expression.type == FUNCTION_CALL) {
      return expression;
    }
    IAST term = node(TERM);
    term.value = expression;
    return term;
  }

  /** A typed variable: the type word has been read, the variable and an optional value follow. */
  private IAST parseDeclaration(byte type) throws CompileException {
    IAST typeNode = node(type);
    return parseDeclarationOf(typeNode, type);
  }

  private IAST parseDeclarationOf(IAST typeNode, byte type) throws CompileException {
    if (symbol() != VAR) {
      throw error("expected a variable after the type but found " + found());
    }
    IAST n = node(ASSIGNMENT);
    n.left = typeNode;
    n.middle = node(VAR);
    n.middle.id = parser.getCurrentWord();
    currentFunction.setVariable(n.middle.id, type);
    next();
    if (symbol() == ASSIGNMENT) {
      next();
      n.value = parseExpression();
    }
    return n;
  }

  /** (type, type) $t [= value]: the types are kept in a byte array in the type node's value. */
  private IAST parseTupleDeclaration() throws CompileException {
    next();
    List<Byte> types = new ArrayList<>();
    types.add(parseTupleType());
    while (symbol() == COMMA) {
      next();
      types.add(parseTupleType());
    }
    expect(RBRA, ")");
    IAST typeNode = node(TUPLE);
    byte[] typeBytes = new byte[types.size()];
    for (int i = 0; i < typeBytes.length; i++) {
      typeBytes[i] = types.get(i);
    }
    typeNode.value = typeBytes;
    // The tuple variable is recorded as mixed; its element types live only in the type node.
    return parseDeclarationOf(typeNode, MIXED_TYPE);
  }

  private byte parseTupleType() throws CompileException {
    // Unlike a record field, a tuple element may be a record.
    byte type = symbol() == FUNCTION ? FUNCTION_TYPE : symbol();
    if (!isTypeWord(type) && type != RECORD) {
      throw error("expected a type but found " + found());
    }
    next();
    return type;
  }

  private IAST parseFunction() throws CompileException {
    int openLine = parser.getLineNumber();
    // With no scope word the function is public.
    IAST scope = node(PUBLIC);
    if (symbol() != FUNCTION) {
      scope.type = symbol();
      next();
    }
    expect(FUNCTION, "function");
    if (symbol() != NAME) {
      throw error("expected the name of the function but found " + found());
    }
    IAST n = node(FUNCTION);
    n.id = parser.getCurrentWord();
    n.middle = scope;
    scope.value = documentation(n.id);
    next();

    // The function's variables are gathered apart from the outer code's and listed before its
    // parameters are read, so the parameters are recorded in it.
    CompilerFunction outer = currentFunction;
    currentFunction = new CompilerFunction(this);
    functionList.add(currentFunction);

    expect(LBRA, "(");
    IAST parameters = node(FORMAL_PARAMETERS);
    n.value = parameters;
    IAST last = parameters;
    while (symbol() != RBRA) {
      // Commas go only between parameters; a trailing comma fails in parseParameter.
      if (last != parameters) {
        expect(COMMA, ",");
      }
      last.next = parseParameter();
      last = last.next;
    }
    next();
    n.left = parseBlock();
    parseEnd(FUNCTION, "function", openLine);
    currentFunction = outer;
    return n;
  }

  /**
   * A -13 node holding the variable in left and the type byte in value; a parameter without a type
   * is mixed (118), and so YASSUnfold, which names only -13 parameters, lists it too.
   */
  private IAST parseParameter() throws CompileException {
    byte type = MIXED_TYPE;
    if (isTypeWord(symbol()) || symbol() == FUNCTION) {
      type = symbol() == FUNCTION ? FUNCTION_TYPE : symbol();
      next();
    }
    if (symbol() != VAR) {
      throw error("expected a parameter but found " + found());
    }
    IAST variable = node(VAR);
    variable.id = parser.getCurrentWord();
    currentFunction.setVariable(variable.id, type);
    next();
    IAST n = node(TYPED_PARAMETER);
    n.left = variable;
    n.value = type;
    return n;
  }

  /**
   * The text of the documentation comment written right before the function, or null. The engine
   * leaves comments out, so it is found in the source.
   */
  private String documentation(String name) {
    Matcher m = Pattern.compile("/\\*\\*((?:(?!\\*/).)*)\\*/\\s*(?:(?:private|public|global)\\s+)?function\\s+"
        + Pattern.quote(name) + "\\s*\\(", Pattern.DOTALL).matcher(code);
    return m.find() ? m.group(1).trim() : null;
  }

  /** if (condition) body [else body | else if ...]; the caller reads the closing end if. */
  private IAST parseIf() throws CompileException {
    next();
    IAST n = node(IF);
    n.value = parseCondition();
    n.left = parseBlock();
    if (symbol() == ELSE) {
      next();
      // An else if nests the next if in middle, so one "end if", read by the caller, closes the
      // whole chain.
      n.middle = symbol() == IF ? parseIf() : parseBlock();
    }
    return n;
  }

  private IAST parseCondition() throws CompileException {
    expect(LBRA, "(");
    IAST condition = parseExpression();
    expect(RBRA, ")");
    return condition;
  }

  private IAST parseWhile() throws CompileException {
    int openLine = parser.getLineNumber();
    next();
    IAST n = node(WHILE);
    n.value = parseCondition();
    n.left = parseBlock();
    parseEnd(WHILE, "while", openLine);
    return n;
  }

  /** for ($i = start to end) is a for-to (33); for ($i = start; count) a for (32). */
  private IAST parseFor() throws CompileException {
    int openLine = parser.getLineNumber();
    next();
    expect(LBRA, "(");
    if (symbol() != VAR) {
      throw error("expected the loop variable but found " + found());
    }
    IAST variable = node(VAR);
    variable.id = parser.getCurrentWord();
    currentFunction.setVariable(variable.id, MIXED_TYPE);
    next();
    expect(ASSIGNMENT, "=");
    IAST start = parseExpression();

    IAST n;
    // "to" makes a for-to; otherwise a semicolon must follow the start value.
    if (symbol() == FOR_TO) {
      next();
      n = node(FOR_TO);
      IAST from = node(ASSIGNMENT);
      from.middle = variable;
      from.value = start;
      n.middle = node(ROOT);
      n.middle.left = from;
      n.value = node(TERM);
      ((IAST) n.value).value = parseExpression();
      expect(RBRA, ")");
      n.left = parseBlock();
    } else {
      // The word is quoted by expect, giving "expected 'to' or ';'".
      expect(SEMICOLON, "to' or ';");
      n = node(FOR);
      IAST loop = node(ROOT);
      loop.left = variable;
      loop.value = start;
      loop.middle = parseExpression();
      n.value = node(TERM);
      ((IAST) n.value).value = loop;
      expect(RBRA, ")");
      // Unlike the for-to, the body of this loop hangs from the next of a head node.
      n.left = node(ROOT);
      n.left.next = parseBlock();
    }
    parseEnd(FOR, "for", openLine);
    return n;
  }

  /** record structure Name {type field [= value], ...} */
  private IAST parseRecord() throws CompileException {
    next();
    expect(STRUCTURE, "structure");
    if (symbol() != NAME) {
      throw error("expected the name of the record structure but found " + found());
    }
    IAST n = node(RECORD);
    n.id = parser.getCurrentWord();
    next();
    expect(LBRACE, "{");
    IAST head = node(ROOT);
    IAST last = head;
    while (symbol() != RBRACE) {
      if (last != head) {
        expect(COMMA, ",");
      }
      byte type = symbol() == FUNCTION ? FUNCTION_TYPE : symbol();
      // Record is not a type word, so a field cannot be a record.
      if (!isTypeWord(type)) {
        throw error("expected the type of a field but found " + found());
      }
      next();
      if (symbol() != NAME) {
        throw error("expected the name of a field but found " + found());
      }
      last.next = node(type);
      last = last.next;
      last.id = parser.getCurrentWord();
      next();
      if (symbol() == ASSIGNMENT) {
        next();
        last.value = parseExpression();
      }
    }
    next();
    n.value = head.next;
    return n;
  }

  /**
   * Logical operators and the arithmetic around them form one flat chain (operator node, left
   * operand in left, the rest in next); a comparison is one operand of it.
   */
  private IAST parseExpression() throws CompileException {
    List<Object> items = parseComparison();
    // And and or sit at one level with no order between them, in the same chain as the arithmetic.
    while (symbol() == AND || symbol() == OR) {
      items.add(symbol());
      next();
      items.addAll(parseComparison());
    }
    return chain(items);
  }

  private List<Object> parseComparison() throws CompileException {
    List<Object> items = parseArithmetic();
    // A chain of comparisons nests to the left: a < b < c becomes < (left < (a, b), middle c).
    while (ZPEHelperFunctions.isComparatorSymbolByte(symbol())) {
      IAST comparison = node(symbol());
      next();
      comparison.left = chain(items);
      comparison.middle = chain(parseArithmetic());
      items = new ArrayList<>();
      items.add(comparison);
    }
    return items;
  }

  private List<Object> parseArithmetic() throws CompileException {
    List<Object> items = new ArrayList<>();
    items.add(parseUnary());
    while (ZPEHelperFunctions.isMathsOperatorByte(symbol()) || symbol() == CONCATENATE) {
      items.add(symbol());
      next();
      items.add(parseUnary());
    }
    return items;
  }

  /** Builds the chain of alternating operands (IAST) and operators (Byte). */
  private static IAST chain(List<Object> items) {
    // Items alternate operand, operator, operand and so are odd in number. [a, +, b, -, c] gives +
    // (left a, next - (left b, next c)); a single item is returned as it is.
    IAST last = (IAST) items.get(items.size() - 1);
    for (int i = items.size() - 3; i >= 0; i -= 2) {
      IAST operator = node((Byte) items.get(i + 1));
      operator.left = (IAST) items.get(i);
      operator.next = last;
      last = operator;
    }
    return last;
  }

  private IAST parseUnary() throws CompileException {
    if (symbol() == NOT) {
      next();
      IAST n = node(NOT);
      n.value = parseUnary();
      return n;
    }
    if (symbol() == MINUS) {
      next();
      IAST operand = parseUnary();
      if (operand.type == NUMBER) {
        // A negative literal is folded into the number and keeps its Long or Double kind: -5 is
        // the number -5.
        operand.value = operand.value instanceof Long l ? (Object) (-l) : (Object) (-(Double) operand.value);
        return operand;
      }
      // -x is kept as (0 - x)
      IAST zero = node(NUMBER);
      zero.value = 0L;
      IAST minus = node(MINUS);
      minus.left = zero;
      minus.next = operand;
      IAST bracket = node(BRACKET);
      bracket.value = minus;
      return bracket;
    }
    return parsePostfix(parsePrimary());
  }

  /** Indexes $l[1] and member calls $s->length() after a term. */
  private IAST parsePostfix(IAST target) throws CompileException {
    while (true) {
      if (symbol() == LSQBR) {
        next();
        IAST n = node(INDEX);
        n.left = target;
        n.value = parseExpression();
        expect(RSQBR, "]");
        target = n;
      } else if (symbol() == MEMBER_CALL) {
        next();
        if (symbol() != NAME) {
          throw error("expected the name of a method but found " + found());
        }
        IAST n = node(MEMBER_CALL);
        n.left = target;
        n.id = parser.getCurrentWord();
        next();
        n.value = parseArguments(RBRA, ")");
        target = n;
      } else {
        return target;
      }
    }
  }

  private IAST parsePrimary() throws CompileException {
    IAST n;
    switch (symbol()) {
      case NUMBER -> {
        n = node(NUMBER);
        String word = parser.getCurrentWord();
        // A dot makes a Double and anything else a Long; a whole number beyond the long range
        // makes Long.parseLong throw NumberFormatException.
        n.value = word.contains(".") ? (Object) Double.parseDouble(word) : (Object) Long.parseLong(word);
      }
      case STRING -> {
        n = node(STRING);
        n.value = parser.getCurrentWord();
      }
      case BOOLEAN -> {
        n = node(BOOLEAN);
        n.value = Boolean.parseBoolean(parser.getCurrentWord());
      }
      case NULL -> {
        n = node(NULL);
        n.value = "null";
      }
      case VAR -> {
        n = node(VAR);
        n.id = parser.getCurrentWord();
      }
      case NAME -> {
        String name = parser.getCurrentWord();
        int line = parser.getLineNumber();
        // The name has already been passed, so both branches return without the next() at the end.
        next();
        if (symbol() == LBRA) {
          n = node(FUNCTION_CALL);
          n.id = name;
          n.value = parseArgumentsAfterOpening(RBRA, ")");
          return n;
        }
        return constant(name, line);
      }
      case NEW -> {
        next();
        if (symbol() != NAME) {
          throw error("expected the name of a structure after new but found " + found());
        }
        n = node(NEW);
        n.id = parser.getCurrentWord();
        next();
        n.value = parseArguments(RBRA, ")");
        return n;
      }
      case LBRA -> {
        next();
        IAST first = parseExpression();
        // A comma after the first expression makes "(a, b)" a tuple; "(a)" is a bracket.
        if (symbol() == COMMA) {
          n = node(TUPLE);
          n.value = argumentsFrom(first, RBRA, ")");
          return n;
        }
        expect(RBRA, ")");
        n = node(BRACKET);
        n.value = first;
        return n;
      }
      case LSQBR -> {
        return parseListOrMap();
      }
      default -> throw error("unexpected " + found());
    }
    next();
    return n;
  }

  /** A word without $ that is not a call is a constant of RunningInstance. */
  private IAST constant(String name, int line) throws CompileException {
    YASSCompiler.CompilerConstant c = RunningInstance.CONSTANTS.get(name);
    // The interactive table is read only when the main one lacks the name, so the main table wins.
    if (c == null && RunningInstance.INTERACTIVE) {
      c = RunningInstance.INTERACTIVE_COMPILER_CONSTANTS.get(name);
    }
    if (c == null) {
      throw error("unknown word '" + name + "'", line);
    }
    IAST n;
    if (c.value == null) {
      n = node(NULL);
      n.value = "null";
    } else {
      // A Number keeps its own class and a Boolean stays a Boolean; any other value becomes its
      // toString as a string.
      n = node(c.value instanceof Number ? NUMBER : c.value instanceof Boolean ? BOOLEAN : STRING);
      n.value = c.value instanceof Number || c.value instanceof Boolean ? c.value : c.value.toString();
    }
    return n;
  }

  private IAST parseArguments(byte close, String word) throws CompileException {
    if (symbol() != LBRA) {
      throw error("expected '(' but found " + found());
    }
    return parseArgumentsAfterOpening(close, word);
  }

  /** From the opening bracket: a -6 head whose next chain holds -9 arguments. */
  private IAST parseArgumentsAfterOpening(byte close, String word) throws CompileException {
    next();
    // No arguments give a head with no next.
    if (symbol() == close) {
      next();
      return node(ACTUAL_PARAMETERS);
    }
    return argumentsFrom(parseExpression(), close, word);
  }

  private IAST argumentsFrom(IAST first, byte close, String word) throws CompileException {
    IAST head = node(ACTUAL_PARAMETERS);
    IAST last = head;
    IAST expression = first;
    while (true) {
      last.next = node(TERM);
      last = last.next;
      last.value = expression;
      if (symbol() != COMMA) {
        break;
      }
      next();
      expression = parseExpression();
    }
    expect(close, word);
    return head;
  }

  /** [a, b] is a list (10); ["k" => v, ...] a map (11) of -10 pairs. */
  private IAST parseListOrMap() throws CompileException {
    next();
    IAST n = node(LIST);
    // "[]" is always an empty list, never a map.
    if (symbol() == RSQBR) {
      next();
      n.value = node(ACTUAL_PARAMETERS);
      return n;
    }
    IAST first = parseExpression();
    // The first element decides: without "=>" it is a list, and a later "=>" fails as a missing
    // "]". In a map every key needs "=>".
    if (symbol() != MAPS_TO) {
      n.value = argumentsFrom(first, RSQBR, "]");
      return n;
    }
    n.type = MAP;
    IAST head = node(ACTUAL_PARAMETERS);
    IAST last = head;
    IAST key = first;
    while (true) {
      expect(MAPS_TO, "=>");
      last.next = node(PAIR);
      last = last.next;
      last.left = key;
      last.middle = parseExpression();
      if (symbol() != COMMA) {
        break;
      }
      next();
      key = parseExpression();
    }
    expect(RSQBR, "]");
    n.value = head;
    return n;
  }

  /**
   * The script name and author that a compiled file keeps.
   */
  public static class CompileDetails {
    public String name;
    public String author;

    public CompileDetails() {
    }
  }

  /**
   * The variables that a function's code assigns, by name, each with its type byte (118 when the
   * variable has no type).
   */
  public static class CompilerFunction extends HashMap<String, Object> {

    /**
     * @param basis the compiler whose code the function belongs to
     */
    public CompilerFunction(YASSCompiler basis) {
    }

    public void setVariable(String name, Object value) {
      put(name, value);
    }
  }

  /** A named value that the compiler puts in place of its name. */
  public static class CompilerConstant {
    public Object value;
  }

  /**
   * A compiled file: its name, author, compiler version, compile time and code tree. The tree is
   * the cache's code, or, when compiled with a passcode, kept encrypted (AES-GCM with a key made
   * from the passcode) and the code is null.
   */
  public static class YASSCompiledExecutable extends ZPEPerformanceEnhancedCache {
    public String name;
    String author;
    String compilerVersion;
    long compiledTime;
    /**
     * True for a library, which has no entry point.
     */
    boolean library;
    /**
     * True for the cache form of -r, which runs like source: it needs no main.
     */
    boolean script;
    private byte[] salt;
    private byte[] nonce;
    private byte[] encryptedCode;

    public String getAuthor() {
      return author;
    }

    public String getCompilerVersion() {
      return compilerVersion;
    }

    public long getCompiledTime() {
      return compiledTime;
    }

    /**
     * Keeps the tree, encrypted when a passcode is given.
     */
    void setCode(IAST tree, String passcode) {
      if (passcode == null) {
        code = tree;
        return;
      }
      try {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream flushes its buffer, so bytes holds the whole tree before it is
        // encrypted.
        try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
          output.writeObject(tree);
        }
        // A fresh salt and nonce per compile give a new key and ciphertext each time, even for the
        // same passcode; GCM must never reuse a nonce with one key. Both are kept in the file
        // because decrypting needs them.
        SecureRandom random = new SecureRandom();
        salt = new byte[16];
        nonce = new byte[12];
        random.nextBytes(salt);
        random.nextBytes(nonce);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag is appended to the ciphertext by doFinal and checked on decryption.
        cipher.init(Cipher.ENCRYPT_MODE, key(passcode, salt), new GCMParameterSpec(128, nonce));
        encryptedCode = cipher.doFinal(bytes.toByteArray());
      } catch (IOException | GeneralSecurityException e) {
        // Failures here are not expected from an in-memory stream, so they surface unchecked.
        throw new IllegalStateException(e);
      }
    }

    /**
     * @return the tree, decrypted with the passcode when the file was compiled with one
     * @throws PasswordException when the file needs a passcode and it is missing or wrong
     */
    IAST getCode(String passcode) throws PasswordException {
      // A file without a passcode returns its code whatever passcode is given.
      if (encryptedCode == null) {
        return code;
      }
      if (passcode == null) {
        throw new PasswordException("This compiled file is protected by a password.");
      }
      byte[] plain;
      try {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(passcode, salt), new GCMParameterSpec(128, nonce));
        plain = cipher.doFinal(encryptedCode);
      } catch (GeneralSecurityException e) {
        throw new PasswordException("The password for this compiled file is not correct.");
      }
      try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(plain))) {
        return (IAST) input.readObject();
      } catch (IOException | ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }

    private static SecretKey key(String passcode, byte[] salt) throws GeneralSecurityException {
      // PBKDF2 with 65536 rounds gives a 256-bit AES key; changing the algorithm, round count or
      // length makes every file already encrypted unreadable.
      byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(passcode.toCharArray(), salt, 65536, 256)).getEncoded();
      return new SecretKeySpec(key, "AES");
    }
  }
}
