/*
 * Callback reporting the current selection count and whether the all-button is checked.
 */
package com.soldafen;

public interface OnItemToggledListener {
    public void onItemToggled(int currentlySelectedCount, boolean isAllButtonChecked);
}
