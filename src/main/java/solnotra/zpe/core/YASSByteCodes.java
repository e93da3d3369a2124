/*
 * Maps each word the tokeniser yields for YASS to a one-byte symbol, and maps a symbol back to a
 * printable name. It also gives the tokeniser its character rules: the delimiters, the double
 * quote, the two-character operators, whitespace and two comment styles. stringToByteCode tries
 * quoted text first, then numbers, then variables, then keywords and operators, and last plain
 * names; anything left is -1. None of the negative constants, nor codes such as ROOT,
 * FUNCTION_CALL, LIST, INDEX, TUPLE or FUNCTION_TYPE, is ever returned for a word.
 */
package solnotra.zpe.core;

import solnotra.zpe.parser.Tokeniser;
import solnotra.zpe.parser.ZPEComment;

import java.util.ArrayList;

/**
 * Tokeniser for YASS. Each word becomes one of the byte codes below, or -1 when the word is not
 * recognised. Several codes are also the types of the code tree's nodes (IAST.type).
 */
public class YASSByteCodes implements Tokeniser {

  /**
   * Matches only unsigned digits with an optional fraction: "12" and "3.5" match, while "-3", ".5"
   * and "1e3" do not.
   */
  static final String NUMBER_PATTERN = "[0-9]+(\\.[0-9]+)?";
  /**
   * A dollar sign and then a name: "$count" is VAR, but "$1" fails this pattern and also
   * NAME_PATTERN, so it becomes -1.
   */
  static final String VARIABLE_PATTERN = "\\$[A-Za-z_][A-Za-z0-9_]*";
  /**
   * This is tried only after every keyword case, so reserved words such as "while" never come out
   * as NAME.
   */
  static final String NAME_PATTERN = "[A-Za-z_][A-Za-z0-9_]*";

  /**
   * No word ever maps to these negative codes; they sit apart from -1, which stands for an
   * unrecognised word.
   */
  public static final byte END_OF_INPUT = -2;
  public static final byte UNDEFINED = -3;
  public static final byte NULL_TYPE = -4;
  public static final byte FORMAL_PARAMETERS = -5;
  public static final byte ACTUAL_PARAMETERS = -6;
  public static final byte TERM = -9;
  public static final byte PAIR = -10;
  public static final byte TYPED_PARAMETER = -13;

  public static final byte ROOT = 0;
  public static final byte PRIVATE = 1;
  public static final byte PUBLIC = 2;
  public static final byte FUNCTION_CALL = 3;
  public static final byte VAR = 4;
  public static final byte NUMBER = 5;
  public static final byte BOOLEAN = 6;
  public static final byte NULL = 7;
  public static final byte STRING = 8;
  public static final byte NAME = 9;
  public static final byte LIST = 10;
  public static final byte MAP = 11;
  public static final byte FUNCTION = 12;
  public static final byte RETURN = 13;
  public static final byte INDEX = 14;
  public static final byte MEMBER_CALL = 15;
  public static final byte ASSIGNMENT = 16;
  public static final byte BRACKET = 18;
  public static final byte NEW = 19;
  public static final byte ELSE = 20;
  public static final byte IF = 21;
  public static final byte IMPORT = 22;
  public static final byte END = 23;
  public static final byte TUPLE = 24;
  public static final byte NOT = 25;
  public static final byte LSQBR = 26;
  public static final byte RSQBR = 27;
  public static final byte LBRA = 28;
  public static final byte RBRA = 29;
  public static final byte WHILE = 30;
  public static final byte SEMICOLON = 31;
  public static final byte FOR = 32;
  public static final byte FOR_TO = 33;
  /**
   * The comparator values 34 to 40 are the ones that LAMEX2.compare switches on and lists in its
   * comment, so a renumbering must match there.
   */
  public static final byte EQUAL = 34;
  public static final byte NOT_EQUAL = 35;
  public static final byte GREATER_THAN = 36;
  public static final byte LESS_THAN = 37;
  public static final byte GREATER_THAN_OR_EQUAL = 38;
  public static final byte LESS_THAN_OR_EQUAL = 39;
  public static final byte LESS_OR_GREATER = 40;
  public static final byte COMMA = 41;
  public static final byte AND = 42;
  public static final byte OR = 43;
  public static final byte LBRACE = 44;
  public static final byte RBRACE = 45;
  public static final byte MAPS_TO = 46;
  /**
   * The arithmetic codes, together with AND, OR and CONCATENATE, are the operators that LAMEX2
   * ranks by precedence; any other operator byte makes it throw.
   */
  public static final byte PLUS = 55;
  public static final byte MULTIPLY = 56;
  public static final byte MINUS = 57;
  public static final byte DIVIDE = 58;
  public static final byte MODULO = 59;
  public static final byte POWER = 60;
  public static final byte CONCATENATE = 77;
  public static final byte RECORD = 110;
  public static final byte STRUCTURE = 111;
  public static final byte GLOBAL = 114;
  public static final byte MIXED_TYPE = 118;
  public static final byte STRING_TYPE = 119;
  public static final byte NUMBER_TYPE = 120;
  public static final byte BOOLEAN_TYPE = 121;
  public static final byte LIST_TYPE = 122;
  public static final byte MAP_TYPE = 123;
  public static final byte FUNCTION_TYPE = 124;
  public static final byte OBJECT_TYPE = 125;

  @Override
  public byte stringToByteCode(String word) {
    // A quoted word arrives with its quotes.
    if (word.startsWith("\"")) {
      // Any word that opens with a quote is STRING, whatever it holds, so "\"if\"" never reaches
      // the keyword switch below.
      return STRING;
    }
    // Numbers and variables are checked before the switch, so "$if" is VAR and "12" is NUMBER, not
    // NAME.
    if (word.matches(NUMBER_PATTERN)) {
      return NUMBER;
    }
    if (word.matches(VARIABLE_PATTERN)) {
      return VAR;
    }
    // With the case-insensitive property set, "IF" and "True" match their keywords; otherwise they
    // fall through to NAME. The default branch still tests the word as written.
    return switch (RunningInstance.getCaseInsensitiveCompileProperty() ? word.toLowerCase() : word) {
      case "private" -> PRIVATE;
      case "public" -> PUBLIC;
      case "global" -> GLOBAL;
      case "true", "false" -> BOOLEAN;
      case "null" -> NULL;
      case "function" -> FUNCTION;
      case "return" -> RETURN;
      case "new" -> NEW;
      case "if" -> IF;
      case "else" -> ELSE;
      case "end" -> END;
      case "while" -> WHILE;
      case "for" -> FOR;
      case "to" -> FOR_TO;
      case "import" -> IMPORT;
      case "record" -> RECORD;
      case "structure" -> STRUCTURE;
      case "mixed" -> MIXED_TYPE;
      case "string" -> STRING_TYPE;
      case "number" -> NUMBER_TYPE;
      case "boolean" -> BOOLEAN_TYPE;
      case "list" -> LIST_TYPE;
      case "map" -> MAP_TYPE;
      case "object" -> OBJECT_TYPE;
      // The word and symbol forms give the same code, so "a and b" and "a && b" are evaluated
      // alike; a single "&" is CONCATENATE instead.
      case "and", "&&" -> AND;
      case "or", "||" -> OR;
      case "(" -> LBRA;
      case ")" -> RBRA;
      case "[" -> LSQBR;
      case "]" -> RSQBR;
      case "{" -> LBRACE;
      case "}" -> RBRACE;
      case "," -> COMMA;
      case ";" -> SEMICOLON;
      case "=" -> ASSIGNMENT;
      case "=>" -> MAPS_TO;
      case "->" -> MEMBER_CALL;
      case "!" -> NOT;
      case "==" -> EQUAL;
      case "!=" -> NOT_EQUAL;
      case ">" -> GREATER_THAN;
      case "<" -> LESS_THAN;
      case ">=" -> GREATER_THAN_OR_EQUAL;
      case "<=" -> LESS_THAN_OR_EQUAL;
      case "<>" -> LESS_OR_GREATER;
      case "+" -> PLUS;
      case "*" -> MULTIPLY;
      case "-" -> MINUS;
      case "/" -> DIVIDE;
      case "%" -> MODULO;
      case "^" -> POWER;
      case "&" -> CONCATENATE;
      // An empty word, "|" alone or a word such as "a.b" that fits no pattern gives -1.
      default -> word.matches(NAME_PATTERN) ? NAME : -1;
    };
  }

  @Override
  public String symbolToString(int symbol) {
    // Any value with no constant, such as -1 or 17, prints as "!UNKNOWN!".
    return switch (symbol) {
      case END_OF_INPUT -> "END_OF_INPUT";
      case UNDEFINED -> "UNDEFINED";
      case NULL_TYPE -> "NULL_TYPE";
      case FORMAL_PARAMETERS -> "FORMAL_PARAMETERS";
      case ACTUAL_PARAMETERS -> "ACTUAL_PARAMETERS";
      case TERM -> "TERM";
      case PAIR -> "PAIR";
      case TYPED_PARAMETER -> "TYPED_PARAMETER";
      case ROOT -> "ROOT";
      case PRIVATE -> "PRIVATE";
      case PUBLIC -> "PUBLIC";
      case FUNCTION_CALL -> "FUNCTION_CALL";
      case VAR -> "VAR";
      case NUMBER -> "NUMBER";
      case BOOLEAN -> "BOOLEAN";
      case NULL -> "NULL";
      case STRING -> "STRING";
      case NAME -> "NAME";
      case LIST -> "LIST";
      case MAP -> "MAP";
      case FUNCTION -> "FUNCTION";
      case RETURN -> "RETURN";
      case INDEX -> "INDEX";
      case MEMBER_CALL -> "MEMBER_CALL";
      case ASSIGNMENT -> "ASSIGNMENT";
      case BRACKET -> "BRACKET";
      case NEW -> "NEW";
      case ELSE -> "ELSE";
      case IF -> "IF";
      case IMPORT -> "IMPORT";
      case END -> "END";
      case TUPLE -> "TUPLE";
      case NOT -> "NOT";
      case LSQBR -> "LSQBR";
      case RSQBR -> "RSQBR";
      case LBRA -> "LBRA";
      case RBRA -> "RBRA";
      case WHILE -> "WHILE";
      case SEMICOLON -> "SEMICOLON";
      case FOR -> "FOR";
      case FOR_TO -> "FOR_TO";
      case EQUAL -> "EQUAL";
      case NOT_EQUAL -> "NOT_EQUAL";
      case GREATER_THAN -> "GREATER_THAN";
      case LESS_THAN -> "LESS_THAN";
      case GREATER_THAN_OR_EQUAL -> "GREATER_THAN_OR_EQUAL";
      case LESS_THAN_OR_EQUAL -> "LESS_THAN_OR_EQUAL";
      case LESS_OR_GREATER -> "LESS_OR_GREATER";
      case COMMA -> "COMMA";
      case AND -> "AND";
      case OR -> "OR";
      case LBRACE -> "LBRACE";
      case RBRACE -> "RBRACE";
      case MAPS_TO -> "MAPS_TO";
      case PLUS -> "PLUS";
      case MULTIPLY -> "MULTIPLY";
      case MINUS -> "MINUS";
      case DIVIDE -> "DIVIDE";
      case MODULO -> "MODULO";
      case POWER -> "POWER";
      case CONCATENATE -> "CONCATENATE";
      case STRUCTURE -> "STRUCTURE";
      case GLOBAL -> "GLOBAL";
      // The type words print as they are written, so a tuple's signature reads "string, number".
      case RECORD -> "record";
      case MIXED_TYPE -> "mixed";
      case STRING_TYPE -> "string";
      case NUMBER_TYPE -> "number";
      case BOOLEAN_TYPE -> "boolean";
      case LIST_TYPE -> "list";
      case MAP_TYPE -> "map";
      case FUNCTION_TYPE -> "function";
      case OBJECT_TYPE -> "object";
      default -> "!UNKNOWN!";
    };
  }

  @Override
  public String delimiterCharacters() {
    // "." and "$" are not in this list, which NUMBER_PATTERN ("3.5") and VARIABLE_PATTERN ("$x")
    // depend on to see each as one word. "|" is listed, but only the pair "||" has a code.
    return "()[]{},;=+-*/%^&|!<>";
  }

  @Override
  public String quoteTypes() {
    // Only the double quote opens a quoted word, so a single quote is plain text.
    return "\"";
  }

  @Override
  public String[] listOfSubsequentCharacters() {
    // Each pair here has its own case in stringToByteCode; a new pair also needs a case there, or
    // it maps to -1.
    return new String[]{"==", "!=", "<>", ">=", "<=", "&&", "||", "->", "=>"};
  }

  @Override
  public String[] listOfBoundWords() {
    return new String[]{};
  }

  @Override
  public String[] listOfWhitespaces() {
    // "\r" is listed along with "\n", so text with Windows line endings adds no extra words.
    return new String[]{" ", "\t", "\r", "\n"};
  }

  @Override
  public ArrayList<ZPEComment> listOfComments() {
    // Each call builds a new list, so a caller that changes it affects no other caller.
    ArrayList<ZPEComment> output = new ArrayList<>();
    output.add(new ZPEComment("//", "\n"));
    output.add(new ZPEComment("/*", "*/"));
    return output;
  }
}
