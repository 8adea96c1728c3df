package net.melvivio.droidx3.update;

/**
 * What the engine is doing now; it is busy in every phase but IDLE. Its decode hands the engine's
 * hidden strings back as they are given (their literals are blank in this tree).
 */
public class EngineState {

    public enum Phase {
        IDLE, INITIALIZING, SCANNING, CHECKING_UPDATE, READING_VERSION, UPDATING
    }

    private static volatile Phase phase = Phase.IDLE;

    public static String decode(String s) {
        return s;
    }

    public static void setPhase(Phase newPhase) {
        phase = newPhase;
    }

    public static Phase getPhase() {
        return phase;
    }

    public static boolean isBusy() {
        return phase != Phase.IDLE;
    }
}
