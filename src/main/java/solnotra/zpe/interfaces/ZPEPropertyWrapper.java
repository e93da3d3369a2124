package solnotra.zpe.interfaces;

/**
 * Something that holds variables, such as a function or an object.
 */
public interface ZPEPropertyWrapper {
}
