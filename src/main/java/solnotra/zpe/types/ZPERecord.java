/*
 * Holds a named record whose fields are ZPEVariable objects keyed by ZPEString, with a separate
 * list that keeps declaration order for toString and getFieldNames. Fields are added through
 * addField until lock is called; after that the set of fields is fixed, but setField can still
 * change the values of existing ones. Scripts reach the fields through the get, set, get_id and
 * set_id methods registered in the constructor, and each of them goes through getField or
 * setField.
 */
package solnotra.zpe.types;

import solnotra.zpe.core.ZPE;
import solnotra.zpe.core.ZPEHelperFunctions;
import solnotra.zpe.core.ZPEMemberType;
import solnotra.zpe.core.ZPEVariable;
import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;
import solnotra.zpe.interfaces.ZPEReferenceMethod;
import solnotra.zpe.interfaces.ZPEType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ZPERecord extends ZPEMemberType implements Serializable {

  private static final long serialVersionUID = -7819831393461871698L;
  /**
   * Values are typed as Object, but getField, setField and toString all cast them to ZPEVariable,
   * so only ZPEVariable instances may be stored here.
   */
  private final Map<ZPEString, Object> fields;
  private final ZPEList fieldNames;
  /**
   * Once true, addField quietly ignores new fields, and nothing in this class sets it back to
   * false.
   */
  private boolean locked;
  String name = "";
  ZPEPropertyWrapper par;

  public ZPERecord(ZPEPropertyWrapper parent, String name) {
    fields = new HashMap<ZPEString, Object>();
    fieldNames = new ZPEList();
    locked = false;


    this.name = name;
    par = parent;

    addMethod("get", new get_Command());
    addMethod("set", new set_Command());
    addMethod("get_id", new get_id_Command());
    addMethod("set_id", new set_id_Command());

  }


  public void lock() {
    locked = true;
  }

  public ZPEList getFieldNames() {
    return (ZPEList) fieldNames.copyOfMe();
  }

  public boolean hasField(String id) {
    return fields.containsKey(new ZPEString(id));
  }

  public void addField(String id, ZPEVariable value) {
    if (!locked) {
      fields.put(new ZPEString(id), value);
      fieldNames.add(new ZPEString(id));
    }
  }

  /**
   * An unknown id is ignored without error, so set never creates a field; the stored variable is
   * updated in place rather than replaced.
   */
  public void setField(String id, ZPEType value) throws ZPERuntimeException {
    ZPEString key = new ZPEString(id);
    if (fields.containsKey(key)) {
      ZPEVariable var = (ZPEVariable) fields.get(key);
      var.setValue(value);
    }
  }

  /**
   * A missing id yields ZPE.UNDEFINED rather than throwing or returning null.
   */
  public ZPEType getField(String id) {
    ZPEString key = new ZPEString(id);
    if (!fields.containsKey(key)) {
      return ZPE.UNDEFINED;
    }

    ZPEVariable var = (ZPEVariable) fields.get(key);
    return var.getValue();
  }

  @Override
  public String toString() {
    StringBuilder out = new StringBuilder("record structure " + name + " {");

    int size = fields.keySet().size();
    int i = 0;
    // The fields are listed in the order they were declared.
    for (Object o : fieldNames) {
      ZPEVariable var = (ZPEVariable) fields.get(o);

      if (var.getValue() != null) {
        String valueStr = var.getValue().toString();

        out.append(ZPEHelperFunctions.typeByteToString(var.getAssignedType())).append(" ")
            .append(o.toString()).append(" = ").append(valueStr);
      } else {
        out.append(ZPEHelperFunctions.typeByteToString(var.getAssignedType())).append(" ")
            .append(o.toString());
      }

      // Only the gaps between fields get ", ", so two fields give one separator and nothing trails
      // the last.
      if (i < size - 1) {
        out.append(", ");
      }

      i++;
    }

    out.append("}");

    return out.toString();
  }

  class set_id_Command implements ZPEReferenceMethod {

    String id = "id";

    @Override
    public ZPEType MainMethod(ZPEMemberType owner, ZPEType[] arguments) throws ZPERuntimeException {

      // Called with no argument, set_id acts like get_id and returns the current id field;
      // otherwise it returns the owner so that calls can be chained.
      if (arguments.length == 0) {
        return getField(id);
      }

      ZPEType value = arguments[0];
      setField(id, value);
      return owner;
    }
  }

  class get_id_Command implements ZPEReferenceMethod {

    String id = "id";

    @Override
    public ZPEType MainMethod(ZPEMemberType owner, ZPEType[] arguments) {
      return getField(id);
    }
  }

  class get_Command implements ZPEReferenceMethod {

    @Override
    public ZPEType MainMethod(ZPEMemberType owner, ZPEType[] arguments) {
      // The first argument's text names the field, so any value whose toString gives the field
      // name will work.
      String identifier = arguments[0].toString();
      return getField(identifier);
    }
  }

  class set_Command implements ZPEReferenceMethod {

    @Override
    public ZPEType MainMethod(ZPEMemberType owner, ZPEType[] arguments) throws ZPERuntimeException {
      String identifier = arguments[0].toString();
      ZPEType value = arguments[1];
      setField(identifier, value);
      return owner;
    }
  }
}
