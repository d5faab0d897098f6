package util.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class PerThreadRandom extends RandomSource {

  private final RandomStorage storage = new RandomStorage();

  @Override
  public Random getRandom() {
    // The cast assumes storage always holds a Random.
    Object obj = storage.get();
    Intrinsics.checkNotNullExpressionValue(obj, "implStorage.get()");
    return (Random) obj;
  }
}
