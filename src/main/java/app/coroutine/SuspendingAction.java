/*
 * Declares an action that can run as a coroutine suspend call or directly.
 */
package app.coroutine;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface SuspendingAction {
    Object execute(Object obj, Continuation<? super Unit> continuation);

    void accept(Object obj);
}
