package solnotra.zpe.interfaces;

/**
 * A value type built into ZPE that can copy itself.
 */
public interface ZPECoreType extends ZPEType {

  /**
   * ZPEList.copyOfMe calls this on each item, so it must return a separate value.
   */
  ZPEType copyOfMe();
}
