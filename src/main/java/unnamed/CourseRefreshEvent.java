package unnamed;

/**
 * Asks the course list to reload after a study session.
 */
public class CourseRefreshEvent {
}
