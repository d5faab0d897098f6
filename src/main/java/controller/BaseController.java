package controller;

import core.AbstractController;
import core.ControllerFeature;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseController extends AbstractController implements ControllerFeature {

    /**
     * Private, so subclasses cannot rely on an implicit super(). They must pass a
     * DefaultConstructorMarker to the public constructor.
     */
    private BaseController() {
    }

    // The marker argument is unused; it only makes this constructor accessible from outside.
    public BaseController(DefaultConstructorMarker marker) {
        this();
    }
}
