package unnamed;

/**
 * Closes the course screens.
 */
public class FinishEvent {
}
