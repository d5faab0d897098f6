package core;

/**
 * Marks a controller's capability (controller.BaseController).
 */
public interface ControllerFeature {
}
