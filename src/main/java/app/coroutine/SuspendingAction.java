package app.coroutine;

import base.Unit;

import async.Continuation;

public interface SuspendingAction {
    /**
     * Takes a Continuation and returns its result as a plain Object.
     */
    Object execute(Object obj, Continuation<? super Unit> continuation);

    void accept(Object obj);
}
