package solnotra.zpe.core;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random numbers for ZPE.
 */
public class ZPERandomizer {

  /**
   * @return a random whole number from min up to, but not including, max
   */
  public static int generate(int min, int max) {
    // min must be below max, or nextInt throws IllegalArgumentException; generate(1, 7) gives 1 to
    // 6.
    return ThreadLocalRandom.current().nextInt(min, max);
  }
}
