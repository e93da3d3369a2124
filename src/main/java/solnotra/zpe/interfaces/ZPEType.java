package solnotra.zpe.interfaces;

import java.io.Serializable;

/**
 * Every value that YASS code can hold.
 */
public interface ZPEType extends Serializable {
}
