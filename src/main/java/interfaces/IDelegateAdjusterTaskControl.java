package interfaces;

/**
 * Called when an adjuster task has recalculated the events.
 */
public interface IDelegateAdjusterTaskControl {
    void onAdjustedTask();
}
