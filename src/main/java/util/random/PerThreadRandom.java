/*
 * Returns a java.util.Random taken from a RandomStorage field, checked non-null by the Kotlin
 * runtime, which throws if storage yields null.
 */
package util.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class PerThreadRandom extends RandomSource {

  private final RandomStorage storage = new RandomStorage();

  @Override
  public Random getRandom() {
    Random random = storage.get();
    Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
    return random;
  }
}
