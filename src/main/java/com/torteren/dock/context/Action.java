/*
 * Lists the actions that can be picked, with NOTHING standing for no action.
 */
package com.torteren.dock.context;

public enum  Action {
    NOTHING,
    HOME,
    PREV,
    NEXT,
    SETTINGS,
    PREFERENCES
}
