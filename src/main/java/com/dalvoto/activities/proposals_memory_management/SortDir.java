/*
 * Sort direction whose index, 1 or -1, multiplies comparator results to set the order.
 */
package com.dalvoto.activities.proposals_memory_management;

public enum SortDir {
	Asc(1),
	Desc(-1);
	
	private int index;
	
	private SortDir(final int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
}
