/*
 * Declares one handler that takes an ApiValidationEvent.
 */
package com.dalvoto.api;

import com.dalvoto.api.events.request.ApiValidationEvent;

public interface IApiValidationService
{
    void onApiValidation(ApiValidationEvent event);
}
