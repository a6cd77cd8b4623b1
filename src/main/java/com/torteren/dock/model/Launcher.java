package com.torteren.dock.model;

import android.content.Intent;
import android.graphics.Bitmap;

import com.dortevel.common.util.Logger;

import java.net.URISyntaxException;

/**
 * An item the user pinned to the dock (launcher, shortcut, contact) or excluded from it. Db stores
 * the intent only as intentUri, so getIntent rebuilds it from there after a reload.
 */
public class Launcher {

    public enum Scope {
        LAUNCHER, SHORTCUT, CONTACT, EXCLUDE
    }

    private String name;
    private String packageName;
    private String activity;
    private Scope scope;
    private int position;
    private String intentUri;
    private Bitmap iconBitmap;
    private Intent intent;

    public Launcher(Scope scope) {
        this.scope = scope;
    }

    public Launcher(Scope scope, String packageName) {
        this.scope = scope;
        this.packageName = packageName;
    }

    /**
     * Names of 11 or more characters keep 10 and gain "..", as app names do in the dock.
     */
    public String getShortName() {
        if (name != null && name.length() >= 11) {
            return name.substring(0, 10) + "..";
        }
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getIntentUri() {
        return intentUri;
    }

    public void setIntentUri(String intentUri) {
        this.intentUri = intentUri;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    public Intent getIntent() {
        if (intent == null && intentUri != null) {
            try {
                intent = Intent.parseUri(intentUri, 0);
            } catch (URISyntaxException e) {
                Logger.logSevere(e);
            }
        }
        return intent;
    }

    /**
     * The intent is kept in its URI form too, which is what Db saves.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
        this.intentUri = intent == null ? null : intent.toUri(0);
    }
}
