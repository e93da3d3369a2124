package solnotra.zpe.core;

public class LAMEX2 {

  public static final String VERSION = "2.0";
}
