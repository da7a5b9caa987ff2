package app.intrinsics;

/**
 * Holds the marker that a suspended call answers instead of a value.
 */
public final class CoroutineSuspend {
    private static final Object SUSPENDED = new Object();

    private CoroutineSuspend() {
    }

    public static Object suspendedMarker() {
        return SUSPENDED;
    }
}
