/*
 * Checked exception type with no added fields or behaviour.
 */
package unnamed;

public class ApiException extends Exception {
	private static final long serialVersionUID = 1L;

}
