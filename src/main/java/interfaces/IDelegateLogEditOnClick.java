package interfaces;

import android.view.MotionEvent;
import android.view.View;

import modelClasses.Coordinates;

/**
 * A touch on a point of the log graph.
 */
public interface IDelegateLogEditOnClick {
    void eventOnClickEditLog(String codeIndexPoint, Coordinates coordinates, View view, MotionEvent motionEvent);
}
