/*
 * Satisfies IApiValidationService with a handler that does nothing, so an ApiValidationEvent
 * produces no response here.
 */
package com.dalvoto.api.mock;

import com.dalvoto.api.AbstractService;
import com.dalvoto.api.IApiValidationService;
import com.dalvoto.api.events.request.ApiValidationEvent;

public class MockApiValidationService extends AbstractService implements IApiValidationService {
    @Override
    public void onApiValidation(ApiValidationEvent apiValidationEvent) {

    }
}
