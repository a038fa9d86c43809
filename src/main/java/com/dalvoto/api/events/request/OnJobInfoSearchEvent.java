package com.dalvoto.api.events.request;

/**
 * Event for query job info items by parent Id.
 */
public class OnJobInfoSearchEvent extends SearchRequestEvent {

    private String parentId;

    private JobQueryParentType type;

    /**
     * The type tells how to read parentId: as a system, a node, or an empty parent.
     */
    public OnJobInfoSearchEvent(long requestCode, String searchString,
                                String parentId, JobQueryParentType type) {
        super(requestCode, searchString);
        this.parentId = parentId;
        this.type = type;
    }

    /**
     * Constructor that treats the parent item as a job node.
     *
     * @param requestCode  code for matching response.
     * @param searchString query condition.
     * @param parentId     id of parent item.
     */
    public OnJobInfoSearchEvent(long requestCode, String searchString, String parentId) {
        // Defaults the parent type to ParentIsNode.
        this(requestCode, searchString, parentId, JobQueryParentType.ParentIsNode);
    }


    public String getParentId() {
        return parentId;
    }

    public JobQueryParentType getType() {
        return type;
    }
}
