/*
 * Adds no fields, so deserializing into it keeps only the inherited "err" error list.
 */
package com.dalvoto.model.api;

public class EmptyResponse extends AbstractResponse {
}
