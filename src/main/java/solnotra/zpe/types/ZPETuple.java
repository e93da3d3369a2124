/*
 * Holds a fixed-length tuple in which each slot has a type code chosen at construction. Each code
 * picks a wrapper that stores the slot's value and casts it on every write, so a value of the
 * wrong kind fails with a ClassCastException, which both setValue methods turn into a
 * ZPERuntimeException. The flag hasBeenInstantiated decides whether toString prints the declared
 * types or the stored values. Reads through getIndex and iteration return whatever the wrappers
 * hold, including null for a slot that was never set.
 */
package solnotra.zpe.types;

import solnotra.HelperFunctions;
import solnotra.zpe.core.YASSByteCodes;
import solnotra.zpe.core.ZPEObject;
import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.interfaces.ZPECoreType;
import solnotra.zpe.interfaces.ZPEIndexableElement;
import solnotra.zpe.interfaces.ZPEType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ZPETuple implements Iterable<ZPEType>, Serializable, ZPEIndexableElement, ZPECoreType {

  /**
   * The types are copied from the caller's array, so later changes to that array do not alter the
   * tuple's declared types.
   */
  byte[] types;
  ValueWrapper[] values;
  /**
   * This flag stays false for a tuple built from types alone until a setValue call succeeds;
   * copyOfMe carries it over to the copy.
   */
  private boolean hasBeenInstantiated = false;

  public ZPETuple(byte[] types) {
    this.types = new byte[types.length];
    values = new ValueWrapper[types.length];
    for (int i = 0; i < types.length; i++) {
      this.types[i] = types[i];
      // Type codes select a wrapper that enforces the element's type
      if (types[i] == YASSByteCodes.STRING_TYPE) {
        values[i] = new StringWrapper();
      } else if (types[i] == YASSByteCodes.NUMBER_TYPE) {
        values[i] = new NumberWrapper();
      } else if (types[i] == YASSByteCodes.BOOLEAN_TYPE) {
        values[i] = new BooleanWrapper();
      } else if (types[i] == YASSByteCodes.LIST_TYPE) {
        values[i] = new ListWrapper();
      } else if (types[i] == YASSByteCodes.MAP_TYPE) {
        values[i] = new MapWrapper();
      } else if (types[i] == YASSByteCodes.OBJECT_TYPE) {
        values[i] = new ObjectWrapper();
      } else if (types[i] == YASSByteCodes.RECORD) {
        values[i] = new RecordWrapper();
      } else {
        // Any code not listed here gets a wrapper that accepts any value without a cast.
        values[i] = new MixedWrapper();
      }
    }
  }

  public ZPETuple(byte[] types, ZPEType[] values) {
    this.types = new byte[types.length];
    this.values = new ValueWrapper[types.length];
    for (int i = 0; i < types.length; i++) {
      this.types[i] = types[i];
      if (types[i] == YASSByteCodes.STRING_TYPE) {
        this.values[i] = new StringWrapper();
      } else if (types[i] == YASSByteCodes.NUMBER_TYPE) {
        this.values[i] = new NumberWrapper();
      } else if (types[i] == YASSByteCodes.BOOLEAN_TYPE) {
        this.values[i] = new BooleanWrapper();
      } else if (types[i] == YASSByteCodes.LIST_TYPE) {
        this.values[i] = new ListWrapper();
      } else if (types[i] == YASSByteCodes.MAP_TYPE) {
        this.values[i] = new MapWrapper();
      } else if (types[i] == YASSByteCodes.OBJECT_TYPE) {
        this.values[i] = new ObjectWrapper();
      } else if (types[i] == YASSByteCodes.RECORD) {
        this.values[i] = new RecordWrapper();
      } else {
        this.values[i] = new MixedWrapper();
      }
      // The values array must have at least as many entries as types, and any extra entries are
      // ignored; a value of the wrong kind surfaces here as a raw ClassCastException because this
      // constructor does not catch it.
      this.values[i].setValue(values[i]);
    }

    hasBeenInstantiated = true;
  }

  public void setValue(ZPEType data, final int i) {
    // Indexes count from 0, so a tuple of three types accepts 0 to 2 and rejects index 3 with a
    // runtime error.
    if (i > types.length - 1) {
      throw new ZPERuntimeException("Tuple value instantiation is too large for tuple.");
    }

    try {
      values[i].setValue(data);
    } catch (ClassCastException e) {
      throw new ZPERuntimeException("Tuple value instantiation value of incorrect type.");
    }

    // The flag is set only after the write, so a failed cast leaves the tuple printing as it did
    // before.
    hasBeenInstantiated = true;
  }

  public void setValue(ZPEType data, ZPENumber i) {
    if (i.intValue() > types.length - 1) {
      throw new ZPERuntimeException("Tuple value instantiation is too large for tuple.");
    }

    try {
      values[i.intValue()].setValue(data);
    } catch (ClassCastException e) {
      throw new ZPERuntimeException("Tuple value instantiation value of incorrect type.");
    }

    hasBeenInstantiated = true;
  }

  @Override
  public Object getIndex(Object i) {
    // The position's text is parsed as an integer and used directly as a 0-based array index,
    // without the base-1 adjustment that ZPEString applies.
    return values[HelperFunctions.stringToInteger(i.toString())].getValue();
  }

  public Object getIndex(ZPENumber i) {
    return values[i.intValue()].getValue();
  }

  @Override
  public Iterator<ZPEType> iterator() {
    // Iterates over the values the wrappers hold.
    List<ZPEType> iterable = Arrays.stream(values).map(ValueWrapper::getValue).toList();
    // The list comes from Stream.toList, which is unmodifiable, so remove on this iterator throws;
    // slots that were never set appear as null elements.
    return iterable.iterator();
  }

  @Override
  public String toString() {
    StringBuilder out = new StringBuilder();

    if (!hasBeenInstantiated) {
      YASSByteCodes byteCodes = new YASSByteCodes();
      // Every entry except the last is followed by ", ", and the last is appended alone, so an
      // empty tuple prints as "()".
      for (int i = 0; i < types.length - 1; i++) {
        out.append(byteCodes.symbolToString(types[i])).append(", ");
      }

      if (types.length > 0) {
        out.append(byteCodes.symbolToString(types[types.length - 1]));
      }
    } else {
      for (int i = 0; i < types.length - 1; i++) {
        out.append(values[i].getValue()).append(", ");
      }

      if (types.length > 0) {
        out.append(values[types.length - 1].getValue());
      }
    }

    return "(" + out + ")";
  }

  @Override
  public ZPEType copyOfMe() {
    // A new tuple of the same types with its own slots, holding the same values.
    ZPETuple copy = new ZPETuple(types);
    for (int i = 0; i < types.length; i++) {
      // Writing through the copy's own wrappers repeats the cast, which cannot fail because both
      // tuples declare the same types.
      copy.values[i].setValue(values[i].getValue());
    }
    copy.hasBeenInstantiated = hasBeenInstantiated;
    return copy;
  }

  static class MixedWrapper implements ValueWrapper {

    ZPEType value;

    @Override
    public void setValue(ZPEType v) {
      value = v;
    }

    @Override
    public ZPEType getValue() {
      return value;
    }
  }

  /**
   * Each typed wrapper differs only in the field type its setValue casts to, and a null value
   * passes every one of these casts.
   */
  static class StringWrapper implements ValueWrapper {

    ZPEString value;

    @Override
    public void setValue(ZPEType v) {
      value = (ZPEString) v;
    }

    @Override
    public ZPEType getValue() {
      return value;
    }
  }

  static class NumberWrapper implements ValueWrapper {

    ZPENumber value;

    @Override
    public void setValue(ZPEType v) {
      value = (ZPENumber) v;
    }

    @Override
    public ZPEType getValue() {
      return value;
    }
  }

  static class BooleanWrapper implements ValueWrapper {

    ZPEBoolean value;

    @Override
    public void setValue(ZPEType v) {
      value = (ZPEBoolean) v;
    }

    @Override
    public ZPEType getValue() {
      return value;
    }
  }

  static class ListWrapper implements ValueWrapper {

    ZPEList value;

    @Override
    public void setValue(ZPEType v) {
      value = (ZPEList) v;
    }

    @Override
    public ZPEType getValue() {
      return value;
    }
  }

  static class MapWrapper implements ValueWrapper {

    ZPEMap value;

    @Override
    public void setValue(ZPEType v) {
      value = (ZPEMap) v;
    }

    @Override
    public ZPEType getValue() {
      return value;
    }
  }

  static class ObjectWrapper implements ValueWrapper {

    ZPEObject value;

    @Override
    public void setValue(ZPEType v) {
      value = (ZPEObject) v;
    }

    @Override
    public ZPEType getValue() {
      return value;
    }
  }

  static class RecordWrapper implements ValueWrapper {

    ZPERecord value;

    @Override
    public void setValue(ZPEType v) {
      value = (ZPERecord) v;
    }

    @Override
    public ZPEType getValue() {
      return value;
    }
  }

  /**
   * This interface extends ZPEType so that a wrapper counts as a runtime value, though the tuple
   * itself only calls setValue and getValue on it.
   */
  interface ValueWrapper extends ZPEType {

    void setValue(ZPEType value);

    ZPEType getValue();
  }
}
