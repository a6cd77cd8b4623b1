/*
 * Keeps one process-wide AppContext, created eagerly, that stores the Android Context passed to
 * init and builds a single Settings and a single Db from it on first request. The static
 * settings() and db() shortcuts go through the same synchronized getters.
 */
package com.torteren.dock.context;

import android.content.Context;

import com.torteren.dock.db.Db;

public class AppContext {

    private static AppContext ourInstance = new AppContext();

    public static AppContext getInstance() {
        return ourInstance;
    }

    public static Settings settings(){
        return getInstance().getSettings();
    }

    public static Db db(){
        return getInstance().getDb();
    }

    private Settings settings;
    private Context context;
    private Db db;

    public void init(Context context){
        this.context = context;
    }

    public boolean isInitialized(){
        return context != null;
    }

    private AppContext() {
    }

    public synchronized Settings getSettings() {
        // Built with whatever context is set at the first call, so init must run before this.
        // setSettings can later replace the cached instance.
        if( settings == null ){
            settings = new Settings(context);
        }
        return settings;
    }

    public synchronized Db getDb() {
        if( db == null ){
            db = new Db(context);
        }
        return db;
    }

    public synchronized void setSettings(Settings settings) {
        this.settings = settings;
    }

    public Context getContext() {
        return context;
    }
}
