/*
 * Main view contract for selecting a tab by index and clearing the selection.
 */
package com.dev.yqxt.view;

public interface IMainView {
    void setTabSelection(int i);

    void clearSelection();
}
