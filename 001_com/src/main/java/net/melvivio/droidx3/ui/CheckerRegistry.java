package net.melvivio.droidx3.ui;

/**
 * Holds the host's checker, which the library's screens and checks report to.
 */
public class CheckerRegistry {

    private static ActivityUiListener checker;

    public static ActivityUiListener getChecker() {
        return checker;
    }

    public static void setChecker(ActivityUiListener listener) {
        checker = listener;
    }
}
