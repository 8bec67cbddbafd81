package unnamed;

/**
 * Asks the main screen to re-read the login state.
 */
public class RefreshEvent {
}
