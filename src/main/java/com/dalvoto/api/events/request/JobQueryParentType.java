package com.dalvoto.api.events.request;

/**
 * Enumeration of possible parent types.
 */
public enum JobQueryParentType {
    /**
     * ParentIsNode is the default chosen by the three-argument search constructor.
     */
    ParentIsSystem,
    ParentIsNode,
    ParentIsEmpty
}
