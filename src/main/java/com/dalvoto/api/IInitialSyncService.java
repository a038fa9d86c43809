/*
 * Declares one method that takes an OnSyncDictionariesEvent.
 */
package com.dalvoto.api;

import com.dalvoto.api.events.request.OnSyncDictionariesEvent;

public interface IInitialSyncService
{
    void onSync(OnSyncDictionariesEvent event);
}
