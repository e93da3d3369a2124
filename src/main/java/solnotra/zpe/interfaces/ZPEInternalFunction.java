package solnotra.zpe.interfaces;

/**
 * A function built into ZPE.
 */
public interface ZPEInternalFunction {
}
