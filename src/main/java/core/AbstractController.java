package core;

/**
 * Base type of the app's controllers (controller.BaseController).
 */
public abstract class AbstractController {
}
