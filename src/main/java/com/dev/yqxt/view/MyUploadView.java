/*
 * Swipe-refresh view typed by an entity that refers to its own type; it adds no methods.
 */
package com.dev.yqxt.view;

import org.yutils.db.BaseEntity;

public interface MyUploadView<T extends BaseEntity<T>> extends SwipeRefreshView {

}
