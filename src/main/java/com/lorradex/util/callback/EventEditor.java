package com.lorradex.util.callback;

import com.lorradex.event.ReportEvent;

/**
 * Fills in fields of a report before it is sent. A reporter hands it each pending event of the
 * key it was updated under.
 */
public interface EventEditor {
    void edit(ReportEvent content);
}
