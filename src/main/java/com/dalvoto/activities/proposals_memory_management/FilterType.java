/*
 * Enumerates two filter kinds: no filtering, or filtering by station type.
 */
package com.dalvoto.activities.proposals_memory_management;

public enum FilterType {
	None,
	StationType
}
