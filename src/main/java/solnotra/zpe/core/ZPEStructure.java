package solnotra.zpe.core;

import solnotra.zpe.interfaces.ZPEObjectNativeMethod;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * An object built into ZPE or a plug-in, whose methods are written in Java. YASS code makes one
 * with new NAME() when its class is in RunningInstance.BUILT_IN_STRUCTURES.
 */
public class ZPEStructure extends ZPEObject {

  private String id = "";
  /**
   * transient, so the native methods are not written when the object is serialised.
   */
  private final transient Map<String, ZPEObjectNativeMethod> nativeMethods = new HashMap<>();

  protected ZPEStructure(ZPERuntimeEnvironment rt, ZPEPropertyWrapper parent, String name) {
    super(rt, parent, name);
  }

  public void setId(String id) {
    this.id = id;
  }

  public void addNativeMethod(String name, ZPEObjectNativeMethod m) {
    nativeMethods.put(name, m);
  }

  @Override
  public boolean hasVariable(String name) {
    // Native methods match the exact name and hide a property of the same name, whatever
    // CASE_INSENSITIVE says.
    return nativeMethods.containsKey(name) || super.hasVariable(name);
  }

  @Override
  public Object getVariable(String name) {
    if (nativeMethods.containsKey(name)) {
      return nativeMethods.get(name);
    }
    return super.getVariable(name);
  }

  @Override
  public String getDefinition() {
    // Until setId is called, id is empty and this gives "structure ".
    return "structure " + id;
  }
}
