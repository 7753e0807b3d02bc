package com.lorradex.loader;

import com.lorradex.version.EventData;
import com.lorradex.model.ResultModel;
import com.lorradex.state.LoadState;

import java.util.List;

/**
 * <p>
 *    load callback
 *
 */
public interface LoadCallback {

    /**
     * callback batch result
     */
    void onListResult(List<EventData> allEntities, LoadState loadState);

    /**
     * callback process result
     */
    void onSingleResult(ResultModel resultModel, LoadState okEntity);

    /**
     * Takes no arguments. Results arrive only through onListResult and onSingleResult.
     */
    void onDone();
}
