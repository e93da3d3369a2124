package solnotra.zpe.core;

import solnotra.zpe.interfaces.ZPEType;

import java.io.Serializable;
import java.util.HashMap;

class SerialisableObject implements Serializable, ZPEType {

    private static final long serialVersionUID = 1194033694894330541L;
    String name = "";
    /**
     * The variable map that stores the variables of this object.
     */
    HashMap<String, ZPEVariable> variables = new HashMap<>();

    /**
     * Adds a variable to this object, lower-casing its name when compiling
     * case-insensitively.
     *
     * @param n The name of the variable
     * @param v The variable itself
     */
    public void pushVariable(String n, ZPEVariable v) {
        // Names are stored lower-cased in case-insensitive mode, so "Foo" and "foo" share one key
        // and the later put replaces the earlier value.
        if (RunningInstance.CASE_INSENSITIVE) {
            n = n.toLowerCase();
        }
        this.variables.put(n, v);
    }

}
