/*
 * An abstract generator whose nextInt draws from whatever Random the subclass returns. getRandom
 * is called on every draw, so a subclass may hand back a different instance per thread or per
 * call.
 */
package util.random;

import java.util.Random;

/**
 * A generator that forwards to a java.util.Random supplied by the subclass.
 */
public abstract class RandomSource extends RandomGenerator {

    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }
}
