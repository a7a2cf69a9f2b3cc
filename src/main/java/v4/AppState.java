/*
 * Process-wide static flags; both start true until code changes them.
 */
package v4;

public class AppState {

    public static boolean showAdBanner = true;

    public static boolean autoPlay = true;
}
