package solnotra.zpe.core;

import solnotra.generic.BinarySearchTree;
import solnotra.zpe.exceptions.BreakPointHalt;
import solnotra.zpe.exceptions.ExitHalt;
import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.interfaces.ZPECustomFunction;
import solnotra.zpe.interfaces.ZPEIndexableElement;
import solnotra.zpe.interfaces.ZPEInternalFunction;
import solnotra.zpe.interfaces.ZPEObjectNativeMethod;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.types.ZPEBoolean;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPEMap;
import solnotra.zpe.types.ZPENumber;
import solnotra.zpe.types.ZPEOrderedAssociativeArray;
import solnotra.zpe.types.ZPERecord;
import solnotra.zpe.types.ZPEString;
import solnotra.zpe.types.ZPETuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static solnotra.zpe.core.YASSByteCodes.*;

/**
 * A YASS function. The definition holds the code; each call runs in a new frame (a ZPEFunction
 * too) with its own variables, whose parent is the function that holds the definition. A name is
 * looked up in the frame, then in its parents up to the global function.
 */
public class ZPEFunction implements ZPEType, ZPEPropertyWrapper {

  public String name;
  public int scope = PUBLIC;
  public HashMap<String, String> documentation = new HashMap<>();
  public Map<String, ZPEFunction> functionMap = new HashMap<>();
  public Map<String, ZPEVariable> variableMap = new HashMap<>();
  public IAST code;
  /**
   * The formal parameters: the first of a next chain of type-4 nodes or typed (-13) nodes.
   */
  IAST parameters;
  ZPEPropertyWrapper parent;
  transient ZPERuntimeEnvironment runtime;
  private transient ZPEType returnValue;
  private static final Pattern DOCUMENTATION_TAG = Pattern.compile("@(author|date)\\s+([^@\\n]*)");

  public ZPEFunction(ZPERuntimeEnvironment runtime, ZPEPropertyWrapper parent, String name) {
    this.runtime = runtime;
    this.parent = parent;
    this.name = name;
  }

  /**
   * Makes a function from its definition, a function node (12).
   */
  public ZPEFunction(ZPERuntimeEnvironment runtime, ZPEPropertyWrapper parent, IAST definition) {
    this(runtime, parent, definition.id);
    code = definition.left;
    parameters = definition.value instanceof IAST head ? head.next : null;
    if (definition.middle != null) {
      scope = definition.middle.type;
      if (definition.middle.value != null) {
        readDocumentation(definition.middle.value.toString());
      }
    }
  }

  /**
   * Reads "@author x" and "@date y" of a documentation comment; the rest of its text is "doc".
   */
  private void readDocumentation(String comment) {
    Matcher tag = DOCUMENTATION_TAG.matcher(comment);
    while (tag.find()) {
      documentation.put(tag.group(1), tag.group(2).trim());
    }
    String doc = DOCUMENTATION_TAG.matcher(comment).replaceAll("").replaceAll("(?m)^\\s*\\*+", "").replaceAll("\\s+", " ").trim();
    if (!doc.isEmpty()) {
      documentation.put("doc", doc);
    }
  }

  /**
   * Runs the code of this function in this function's own variables and returns the value of its
   * return statement (null if none). The global function is the bottom of the call stack, its last
   * entry; the innermost frame is its first.
   */
  public ZPEType run() throws ExitHalt, BreakPointHalt {
    // Running the global function starts a fresh call stack. Its own entry is never removed, so it
    // stays the last entry.
    boolean global = this == runtime.globalFunction;
    if (global) {
      runtime.callStack.clear();
    }
    runtime.callStack.add(0, this);
    boolean breakpoint = false;
    try {
      // The same object can be run more than once, so a value left by an earlier return must not
      // leak into this run.
      returnValue = null;
      runBlock(code);
      return returnValue;
    } catch (BreakPointHalt h) {
      // The frames stay on the call stack so that the breakpoint can list their variables.
      breakpoint = true;
      throw h;
    } finally {
      // A frame leaves the stack on a normal return, an ExitHalt or an error, but not on a
      // breakpoint.
      if (!global && !breakpoint) {
        runtime.callStack.remove(0);
      }
    }
  }

  public void setParent(ZPEPropertyWrapper parent) {
    this.parent = parent;
  }

  /**
   * Calls the function with the values of its arguments in a new frame.
   */
  public ZPEType call(ZPEType[] arguments) throws ExitHalt, BreakPointHalt {
    // Each call gets its own frame, so recursive and repeated calls do not share variables. The
    // frame's parent is the definition's parent, not the caller, so lookups follow where the
    // function was written. functionMap starts empty and is filled when the body runs, while
    // documentation is shared with the definition.
    ZPEFunction frame = new ZPEFunction(runtime, parent, name);
    frame.scope = scope;
    frame.code = code;
    frame.documentation = documentation;
    int i = 0;
    // Arguments beyond the parameters are ignored, and too few throws. A typed parameter (-13)
    // holds its type byte in value and its name node in left.
    for (IAST p = parameters; p != null; p = p.next, i++) {
      IAST variable = p.type == TYPED_PARAMETER ? p.left : p;
      byte type = p.type == TYPED_PARAMETER ? ((Number) p.value).byteValue() : MIXED_TYPE;
      if (i >= arguments.length) {
        throw new ZPERuntimeException("The function " + name + " needs a value for " + variable.id + ".");
      }
      frame.declare(variable.id, arguments[i], type);
    }
    return frame.run();
  }

  /**
   * Runs a chain of statements; the functions and record structures in it are defined first.
   *
   * @return true when a return statement has run
   */
  boolean runBlock(IAST first) throws ExitHalt, BreakPointHalt {
    // Definitions are read in a first pass, so a function or record can be used above its
    // definition in the same block. A repeated name keeps the last definition.
    for (IAST n = first; n != null; n = n.next) {
      if (n.type == FUNCTION) {
        functionMap.put(n.id, new ZPEFunction(runtime, this, n));
      } else if (n.type == RECORD) {
        runtime.records.put(n.id, n);
      }
    }
    for (IAST n = first; n != null; n = n.next) {
      if (execute(n)) {
        return true;
      }
    }
    return false;
  }

  private boolean execute(IAST n) throws ExitHalt, BreakPointHalt {
    switch (n.type) {
      case ROOT:
      case FORMAL_PARAMETERS:
      case ACTUAL_PARAMETERS:
      case FUNCTION:
      case RECORD:
        return false;
      case ASSIGNMENT:
        assign(n);
        return false;
      case RETURN:
        returnValue = n.value == null ? null : evaluate((IAST) n.value);
        return true;
      case IF:
        if (ZPEHelperFunctions.ToBoolean(evaluate((IAST) n.value))) {
          return runBlock(n.left);
        }
        return n.middle != null && runBlock(n.middle);
      case WHILE:
        while (ZPEHelperFunctions.ToBoolean(evaluate((IAST) n.value))) {
          if (runBlock(n.left)) {
            return true;
          }
        }
        return false;
      case FOR: {
        // The loop runs count times with the variable at start, start + 1, and so on; with no
        // start it begins at 1. Start 5 and count 3 give 5, 6 and 7. A count of 2.5 runs three
        // times (i = 0, 1, 2). Count is evaluated once, and the body is the chain after n.left.
        IAST spec = (IAST) ((IAST) n.value).value;
        double start = spec.value == null ? 1 : LAMEX2.toNumber(evaluate((IAST) spec.value));
        double count = LAMEX2.toNumber(evaluate(spec.middle));
        for (int i = 0; i < count; i++) {
          // setVariable updates a variable of that name in an enclosing frame if one exists,
          // rather than making a new one.
          setVariable(spec.left.id, LAMEX2.number(start + i));
          if (runBlock(n.left.next)) {
            return true;
          }
        }
        return false;
      }
      case FOR_TO: {
        IAST spec = n.middle.left;
        // The end is evaluated once, before the start, and is inclusive. From 2 to 4 gives 2, 3
        // and 4, and a start above the end runs the body zero times.
        double end = LAMEX2.toNumber(evaluate((IAST) ((IAST) n.value).value));
        for (double i = LAMEX2.toNumber(evaluate((IAST) spec.value)); i <= end; i++) {
          setVariable(spec.middle.id, LAMEX2.number(i));
          if (runBlock(n.left)) {
            return true;
          }
        }
        return false;
      }
      case IMPORT:
        runtime.openCompiledFile(RunningInstance.LIBRARY_IMPORT_DIRECTORY + n.value, null);
        return false;
      default:
        evaluate(n);
        return false;
    }
  }

  private void assign(IAST n) throws ExitHalt, BreakPointHalt {
    ZPEType value = n.value == null ? null : evaluate((IAST) n.value);
    if (value instanceof ZPEString s) {
      // Strings change in place (append), so a variable gets its own copy.
      value = s.copy();
    }
    // Four forms are handled: an indexed target, a tuple declaration, a typed declaration (n.left
    // holds the type), and a plain assignment that may change a variable of a parent frame.
    IAST target = n.middle;
    if (target.type == INDEX) {
      setIndex(evaluate(target.left), evaluate((IAST) target.value), value);
    } else if (n.left != null && n.left.type == TUPLE) {
      declare(target.id, tuple((byte[]) n.left.value, value), MIXED_TYPE);
    } else if (n.left != null) {
      declare(target.id, value, n.left.type);
    } else {
      setVariable(target.id, value);
    }
  }

  /**
   * A tuple of the given element types, filled from a tuple value when there is one.
   */
  private static ZPETuple tuple(byte[] types, ZPEType value) {
    ZPETuple t = new ZPETuple(types);
    if (value instanceof ZPETuple from) {
      int i = 0;
      for (ZPEType ignored : from) {
        t.setValue((ZPEType) from.getIndex(i + ""), i);
        i++;
      }
    } else if (value != null) {
      throw new ZPERuntimeException("The " + ZPEHelperFunctions.getTypeString(value) + " " + value + " is not a tuple.");
    }
    return t;
  }

  /**
   * Makes a variable of this frame, typed unless the type is 118 (mixed).
   */
  private void declare(String id, ZPEType value, byte type) {
    value = coerce(value, type);
    variableMap.put(id, ZPEHelperFunctions.createTypedVariable(id, value, PUBLIC, 0, this, type));
  }

  /**
   * Sets the variable where the name is found (this frame or a parent), or makes one in this frame.
   */
  private void setVariable(String id, ZPEType value) {
    ZPEVariable v = findVariable(id);
    if (v == null) {
      variableMap.put(id, new ZPEVariable(id, value, PUBLIC, 0, this, MIXED_TYPE));
    } else {
      // An existing variable keeps its assigned type, so a new value is cast or rejected through
      // coerce.
      v.setValue(coerce(value, v.getAssignedType()));
    }
  }

  private ZPEVariable findVariable(String id) {
    // The lookup stops at the first parent that is not a ZPEFunction.
    for (ZPEPropertyWrapper f = this; f instanceof ZPEFunction; f = ((ZPEFunction) f).parent) {
      ZPEVariable v = ((ZPEFunction) f).variableMap.get(id);
      if (v != null) {
        return v;
      }
    }
    return null;
  }

  /**
   * A value for a typed variable: values of the type as they are, and text that is a number or a
   * boolean (and numbers and booleans for text) cast with typeCast.
   *
   * @throws ZPERuntimeException for any other value
   */
  static ZPEType coerce(ZPEType value, byte type) {
    // Null passes for any type. Text "42" for a number type is cast, and the number 3 for a string
    // type becomes "3". Text "yes" for a boolean type throws.
    if (value == null || ZPEHelperFunctions.checkType(value, type)) {
      return value;
    }
    String text = value.toString();
    if (type == STRING_TYPE && (value instanceof ZPENumber || value instanceof ZPEBoolean)
        || type == NUMBER_TYPE && ZPEHelperFunctions.IsNumeric(text)
        || type == BOOLEAN_TYPE && (text.equals("true") || text.equals("false"))) {
      return ZPEHelperFunctions.typeCast(text, type);
    }
    throw new ZPERuntimeException("The " + ZPEHelperFunctions.getTypeString(value) + " " + text + " is not a " + ZPEHelperFunctions.typeByteToString(type) + ".");
  }

  /**
   * Works out the value of an expression node.
   */
  ZPEType evaluate(IAST n) throws ExitHalt, BreakPointHalt {
    if (n == null) {
      return null;
    }
    switch (n.type) {
      case TERM:
      case BRACKET:
        return evaluate((IAST) n.value);
      case PLUS:
      case MULTIPLY:
      case MINUS:
      case DIVIDE:
      case MODULO:
      case POWER:
      case CONCATENATE:
      case AND:
      case OR: {
        List<LAMEX2.Operand> operands = new ArrayList<>();
        List<Byte> operators = new ArrayList<>();
        IAST part = n;
        // An operator chain is flat: each node holds one operand in left and the rest in next,
        // ending with the last operand. For a + b * c this gives operands [a, b, c] and operators
        // [+, *]. Each operand is wrapped in a lambda that evaluates only when LAMEX2 calls it.
        // The lambda needs its own final local, because part is reassigned.
        while (ZPEHelperFunctions.isMathsOperatorByte(part.type) || part.type == CONCATENATE || ZPEHelperFunctions.isLogicalOperatorByte(part.type)) {
          IAST operand = part.left;
          operands.add(() -> evaluate(operand));
          operators.add(part.type);
          part = part.next;
        }
        IAST last = part;
        operands.add(() -> evaluate(last));
        return LAMEX2.evaluate(operands, operators);
      }
      case EQUAL:
      case NOT_EQUAL:
      case GREATER_THAN:
      case LESS_THAN:
      case GREATER_THAN_OR_EQUAL:
      case LESS_THAN_OR_EQUAL:
      case LESS_OR_GREATER:
        return LAMEX2.compare(n.type, evaluate(n.left), evaluate(n.middle));
      case NOT:
        return new ZPEBoolean(!ZPEHelperFunctions.ToBoolean(evaluate((IAST) n.value)));
      case VAR:
        // An empty id marks literal text inside a template, not a variable.
        if (n.id.isEmpty()) {
          // A text node of a template
          return new ZPEString(String.valueOf(n.value));
        }
        ZPEVariable v = findVariable(n.id);
        if (v == null) {
          // With ALLOW_UNBOUND_VARIABLES on, an unset name reads as UNDEFINED instead of failing.
          if (RunningInstance.ALLOW_UNBOUND_VARIABLES) {
            return ZPE.UNDEFINED;
          }
          throw new ZPERuntimeException("The variable " + n.id + " has not been set.");
        }
        return v.getValue();
      case NUMBER:
        return new ZPENumber((Number) n.value);
      case BOOLEAN:
        return new ZPEBoolean(Boolean.parseBoolean(String.valueOf(n.value)));
      case NULL:
        return null;
      case STRING:
        return new ZPEString(String.valueOf(n.value));
      case LIST: {
        ZPEList list = new ZPEList();
        list.addAll(Arrays.asList(arguments((IAST) n.value)));
        return list;
      }
      case MAP: {
        // Map literals keep the order in which their pairs are written.
        ZPEMap map = new ZPEOrderedAssociativeArray();
        for (IAST pair = first((IAST) n.value); pair != null; pair = pair.next) {
          map.put(evaluate(pair.left), evaluate(pair.middle));
        }
        return map;
      }
      case TUPLE: {
        ZPEType[] values = arguments((IAST) n.value);
        byte[] types = new byte[values.length];
        Arrays.fill(types, MIXED_TYPE);
        return new ZPETuple(types, values);
      }
      case FUNCTION_CALL:
        return callFunction(n.id, arguments((IAST) n.value));
      case INDEX:
        return getIndex(evaluate(n.left), evaluate((IAST) n.value));
      case MEMBER_CALL:
        return callMember(evaluate(n.left), n.id, arguments((IAST) n.value));
      case NEW:
        return create(n.id);
      default:
        throw new ZPERuntimeException("The code has a node of type " + n.type + " that cannot be run here.");
    }
  }

  /**
   * @return the first node after the head (-5 or -6) of a chain
   */
  private static IAST first(IAST head) {
    // A chain may start with a parameter-list head (-5 or -6) that carries no value, so it is
    // skipped.
    return head != null && (head.type == FORMAL_PARAMETERS || head.type == ACTUAL_PARAMETERS) ? head.next : head;
  }

  private ZPEType[] arguments(IAST head) throws ExitHalt, BreakPointHalt {
    List<ZPEType> values = new ArrayList<>();
    for (IAST a = first(head); a != null; a = a.next) {
      values.add(evaluate(a));
    }
    return values.toArray(new ZPEType[0]);
  }

  private ZPEType callFunction(String id, ZPEType[] arguments) throws ExitHalt, BreakPointHalt {
    // User functions are searched first, innermost frame outward. A plug-in function is used only
    // when no built-in has the name. DISABLED_COMMANDS blocks both plug-ins and built-ins, and
    // permission is checked before either runs.
    for (ZPEPropertyWrapper f = this; f instanceof ZPEFunction; f = ((ZPEFunction) f).parent) {
      ZPEFunction function = ((ZPEFunction) f).functionMap.get(id);
      if (function != null) {
        return function.call(arguments);
      }
    }
    Class<? extends ZPEInternalFunction> internal = YASSPredefinedFunctions.getInternalMethod(id);
    // A function no built-in has may come from a plug-in library.
    ZPECustomFunction custom = internal == null && ZPEPluginManager.IMPORTED_CUSTOM_COMMANDS != null ? ZPEPluginManager.IMPORTED_CUSTOM_COMMANDS.get(id) : null;
    boolean disabled = Arrays.asList(RunningInstance.DISABLED_COMMANDS).contains(id);
    if (custom != null && !disabled) {
      runtime.checkPermission(id, custom.getRequiredPermissionLevel());
      try {
        return custom.MainMethod(arguments);
      } catch (RuntimeException e) {
        throw nativeError(e);
      }
    }
    if (internal == null || disabled) {
      throw new ZPERuntimeException("The function " + id + " does not exist.");
    }
    runtime.checkPermission(id, YASSPredefinedFunctions.getRequiredPermissionLevel(internal));
    return YASSPredefinedFunctions.mainMethod(internal, runtime, arguments);
  }

  private ZPEType callMember(ZPEType target, String method, ZPEType[] arguments) throws ExitHalt, BreakPointHalt {
    // Member types handle their own methods. On an object, a native method gets its arguments
    // bound by name, a YASS function is called, and any other member is returned as a value,
    // ignoring the arguments.
    if (target instanceof ZPEMemberType m) {
      return m.callMethod(method, arguments);
    }
    if (target instanceof ZPEObject o && o.hasVariable(method)) {
      Object member = o.getVariable(method);
      if (member instanceof ZPEObjectNativeMethod nm) {
        runtime.checkPermission(method, nm.getRequiredPermissionLevel());
        BinarySearchTree<String, ZPEType> parameters = new BinarySearchTree<>();
        String[] names = nm.getParameterNames();
        // Extra arguments are dropped, and parameter names without an argument are left unset.
        for (int i = 0; i < names.length && i < arguments.length; i++) {
          parameters.put(names[i], arguments[i]);
        }
        try {
          return nm.MainMethod(parameters, o);
        } catch (RuntimeException e) {
          throw nativeError(e);
        }
      }
      if (member instanceof ZPEFunction f) {
        return f.call(arguments);
      }
      return (ZPEType) member;
    }
    throw new ZPERuntimeException("The " + ZPEHelperFunctions.getTypeString(target) + " " + target + " has no method " + method + ".");
  }

  /**
   * @return a Java error inside a native function or method as a runtime error with its message
   */
  private static ZPERuntimeException nativeError(RuntimeException e) {
    // A ZPERuntimeException passes through unchanged; any other Java error keeps only its message.
    return e instanceof ZPERuntimeException z ? z : new ZPERuntimeException(e.getMessage());
  }

  /**
   * @return the item of a list (counted from 1 while option_base_1 is on), map, string or tuple
   */
  private ZPEType getIndex(ZPEType container, ZPEType index) {
    try {
      if (container instanceof ZPEList l) {
        return l.get(listIndex(index));
      }
      if (container instanceof ZPEMap m) {
        return m.get(index);
      }
      if (container instanceof ZPEIndexableElement e) {
        Object item = e.getIndex(index);
        // A string item comes back as a Character and is wrapped as a one-character string.
        return item instanceof Character c ? new ZPEString(c) : (ZPEType) item;
      }
    } catch (IndexOutOfBoundsException e) {
      throw new ZPERuntimeException("The index " + index + " is outside " + container + ".");
    }
    throw new ZPERuntimeException("The " + ZPEHelperFunctions.getTypeString(container) + " " + container + " cannot be indexed.");
  }

  private void setIndex(ZPEType container, ZPEType index, ZPEType value) {
    if (container instanceof ZPEList l) {
      int i = listIndex(index);
      // An index equal to the size appends. For a list of 3 with base 0, index 3 appends; with
      // option_base_1 on, index 4 appends. Any other index outside the list throws.
      if (i == l.size()) {
        l.add(value);
      } else if (i >= 0 && i < l.size()) {
        l.set(i, value);
      } else {
        throw new ZPERuntimeException("The index " + index + " is outside " + container + ".");
      }
    } else if (container instanceof ZPEMap m) {
      m.put(index, value);
    } else {
      throw new ZPERuntimeException("The " + ZPEHelperFunctions.getTypeString(container) + " " + container + " cannot be indexed.");
    }
  }

  private static int listIndex(ZPEType index) {
    // The cast truncates toward zero, so 2.7 is index 2. With option_base_1 on, index 1 becomes 0.
    return (int) LAMEX2.toNumber(index) - (RunningInstance.getOptionBase1Property() ? 1 : 0);
  }

  /**
   * new NAME(): a record structure of the program, or a structure in BUILT_IN_STRUCTURES.
   */
  private ZPEType create(String id) throws ExitHalt, BreakPointHalt {
    IAST record = runtime.records.get(id);
    if (record != null) {
      ZPERecord r = new ZPERecord(this, id);
      for (IAST field = (IAST) record.value; field != null; field = field.next) {
        // Field initialisers are evaluated again for every new record and coerced to the field's
        // type. The record is locked only once all fields are added.
        ZPEType value = coerce(field.value == null ? null : evaluate((IAST) field.value), field.type);
        r.addField(field.id, ZPEHelperFunctions.createTypedVariable(field.id, value, PUBLIC, 0, this, field.type));
      }
      r.lock();
      return r;
    }
    Class<? extends ZPEStructure> structure = RunningInstance.BUILT_IN_STRUCTURES == null ? null : RunningInstance.BUILT_IN_STRUCTURES.get(id);
    if (structure == null || Arrays.asList(RunningInstance.DISABLED_OBJECTS).contains(id)) {
      throw new ZPERuntimeException("There is no structure " + id + ".");
    }
    try {
      // A built-in structure needs a public constructor taking (ZPERuntimeEnvironment,
      // ZPEPropertyWrapper).
      return structure.getConstructor(ZPERuntimeEnvironment.class, ZPEPropertyWrapper.class).newInstance(runtime, this);
    } catch (ReflectiveOperationException e) {
      throw new ZPERuntimeException("The structure " + id + " could not be made.");
    }
  }
}
