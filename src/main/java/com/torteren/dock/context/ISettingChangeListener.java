/*
 * Callback that is handed a Settings object through onChange.
 */
package com.torteren.dock.context;

public interface ISettingChangeListener {
    public void onChange(Settings settings);
}
