package solnotra.zpe.interfaces;

/**
 * A function that a plug-in library adds to YASS.
 */
public interface ZPECustomFunction {
}
