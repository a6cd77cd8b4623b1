package com.torteren.dock.model;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * One icon of the open dock. size is -1 until the dock lays the item out the first time; fromX and
 * toX are its extent along the dock in the last drawn frame.
 */
public class DockItem {
    private String name;
    private Bitmap icon;
    private Intent intent;
    private Intent recentIntent;
    private String packageName;
    private long size = -1;
    private boolean minimumSized;
    private long fromX;
    private long toX;
    private boolean launcher;
    private boolean contact;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getRecentIntent() {
        return recentIntent;
    }

    public void setRecentIntent(Intent recentIntent) {
        this.recentIntent = recentIntent;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMinimumSized(boolean minimumSized) {
        this.minimumSized = minimumSized;
    }

    public long getFromX() {
        return fromX;
    }

    public void setFromX(long fromX) {
        this.fromX = fromX;
    }

    public long getToX() {
        return toX;
    }

    public void setToX(long toX) {
        this.toX = toX;
    }

    public boolean isLauncher() {
        return launcher;
    }

    public void setLauncher(boolean launcher) {
        this.launcher = launcher;
    }

    public boolean isContact() {
        return contact;
    }

    public void setContact(boolean contact) {
        this.contact = contact;
    }
}
