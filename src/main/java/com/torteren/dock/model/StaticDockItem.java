package com.torteren.dock.model;

import android.graphics.Bitmap;

/**
 * A fixed action item of the dock (home, back, details, hide, close); DockView tells them apart by
 * identity.
 */
public class StaticDockItem extends DockItem {

    public StaticDockItem(String name, Bitmap icon) {
        setName(name);
        setIcon(icon);
    }
}
