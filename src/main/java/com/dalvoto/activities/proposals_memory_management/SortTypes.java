/*
 * Properties a proposal list can be sorted by; None turns sorting off.
 */
package com.dalvoto.activities.proposals_memory_management;

public enum SortTypes {
	ByPrice, 
	ByDistance,
	ByDate,
	ByRating,
	None;
}
