/*
 * Provides one shared random source. A kotlin.random.Random is taken once from the platform
 * implementations when the class loads. The serializable Default singleton sends nextInt to that
 * instance, and its DefaultConstructorMarker constructor only forwards to the private one.
 */
package util.random;

import java.io.Serializable;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class RandomGenerator {

  public static final DefaultRandomGenerator Default = new DefaultRandomGenerator(null);

  /**
   * Initialised once at class load and returned by getImplementation, so every caller shares this
   * instance.
   */
  private static final kotlin.random.Random implementation = PlatformImplementationsKt.IMPLEMENTATIONS.defaultPlatformRandom();

  public static final class DefaultRandomGenerator extends RandomGenerator implements Serializable {

    private DefaultRandomGenerator() {
    }

    public DefaultRandomGenerator(DefaultConstructorMarker marker) {
      this();
    }

    // Delegates to the platform's default implementation
    @Override
    public int nextInt() {
      return getImplementation().nextInt();
    }
  }

  public static final kotlin.random.Random getImplementation() {
    return implementation;
  }

  public abstract int nextInt();
}
