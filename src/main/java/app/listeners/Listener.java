package app.listeners;

/**
 * Progress events of a CustomCircularProgressView. Every method has an empty default, so a
 * listener overrides only the events it wants (EmptyListener is such a listener with none).
 */
public interface Listener {

    /** The determinate progress moved to value (between 0 and the view's maximum). */
    default void onProgressUpdate(float value) {
    }

    /** The determinate progress animation came to rest at value. */
    default void onProgressUpdateEnd(float value) {
    }

    /** The indeterminate animation finished one turn and starts again. */
    default void onAnimationReset() {
    }

    /** The view switched between indeterminate (true) and determinate (false) mode. */
    default void onModeChanged(boolean toIndeterminate) {
    }
}
