/*
 * Implements IInitialSyncService with an onSync handler that does nothing, so no dictionary sync
 * happens through it.
 */
package com.dalvoto.api.mock;

import com.dalvoto.api.AbstractService;
import com.dalvoto.api.IInitialSyncService;
import com.dalvoto.api.events.request.OnSyncDictionariesEvent;

public class MockInitialSyncServices extends AbstractService implements IInitialSyncService {
    @Override
    public void onSync(OnSyncDictionariesEvent event) {

    }
}
