package interfaces;

import modelClasses.Driver;
import modelClasses.event.Event;

/**
 * Actions on an item of a log list.
 */
public interface IDelegateLogListOnclick {
    void eventOnClickEditLog(int position);
    void eventOnRemoveClick(int position);
    void eventOnClickAddAnnotation(int position);
    void eventOnAssignClick(int position, Event event, Driver driver, String remark);
}
