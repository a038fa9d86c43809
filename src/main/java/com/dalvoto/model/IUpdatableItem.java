/*
 * Exposes when an item was last updated.
 */
package com.dalvoto.model;

import java.util.Date;

public interface IUpdatableItem {
    public Date getUpdatedTime();
}
