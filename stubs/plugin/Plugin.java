// Example stand-in for a plug-in library, which is other people's code: the smallest Plugin that
// ZPE loads from ~/zpe/native-plugins/lib_*.jar. It adds the function reverse_text(text) and the
// object counter, whose method add(amount) adds to its count and returns the new count:
//   print(reverse_text("abc"))     $c = new counter()     print($c->add(2))
// Build it into a jar (see README.md): javac -cp target/zpe.jar, then jar.

import solnotra.generic.BinarySearchTree;
import solnotra.zpe.core.ZPEObject;
import solnotra.zpe.core.ZPERuntimeEnvironment;
import solnotra.zpe.core.ZPEStructure;
import solnotra.zpe.interfaces.ZPECustomFunction;
import solnotra.zpe.interfaces.ZPELibrary;
import solnotra.zpe.interfaces.ZPEObjectNativeMethod;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.types.ZPENumber;
import solnotra.zpe.types.ZPEString;

import java.util.Map;

public class Plugin implements ZPELibrary {

  @Override
  public String getName() {
    return "example";
  }

  @Override
  public Map<String, ZPECustomFunction> getFunctions() {
    return Map.of("reverse_text", new ZPECustomFunction() {
      @Override
      public int getRequiredPermissionLevel() {
        return 1;
      }

      @Override
      public ZPEType MainMethod(ZPEType[] parameters) {
        return new ZPEString(new StringBuilder(parameters[0].toString()).reverse().toString());
      }
    });
  }

  @Override
  public Map<String, Class<? extends ZPEStructure>> getObjects() {
    return Map.of("counter", Counter.class);
  }

  /**
   * The object counter: a count, and the method add(amount).
   */
  public static class Counter extends ZPEStructure {

    public Counter(ZPERuntimeEnvironment runtime, ZPEPropertyWrapper parent) {
      super(runtime, parent, "counter");
      setId("counter");
      setProperty("count", new ZPENumber(0L));
      addNativeMethod("add", new ZPEObjectNativeMethod() {
        @Override
        public String[] getParameterNames() {
          return new String[]{"amount"};
        }

        @Override
        public ZPEType MainMethod(BinarySearchTree<String, ZPEType> parameters, ZPEObject parent) {
          double count = ((ZPENumber) parent.getProperty("count")).doubleValue();
          ZPENumber total = new ZPENumber(count + Double.parseDouble(parameters.get("amount").toString()));
          parent.setProperty("count", total);
          return total;
        }

        @Override
        public int getRequiredPermissionLevel() {
          return 0;
        }

        @Override
        public String getName() {
          return "add";
        }
      });
    }
  }
}
