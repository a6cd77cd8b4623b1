/*
 * On each broadcast it receives, makes sure the shared AppContext singleton is initialized with
 * the given context, then starts DockService only if the stored boot setting is on.
 */
package com.torteren.dock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torteren.dock.context.AppContext;

/**
 * {@link BroadcastReceiver} to initialize data and start the {@link DockService}.
 */
public class UpdateReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent bootIntent) {
        // Init must run before the getSettings call below; the guard keeps it from running again.
        if (!AppContext.getInstance().isInitialized()) {
            AppContext.getInstance().init(context);
        }
        if (AppContext.getInstance().getSettings().isBoot()) {
            // The intent names DockService directly. When the boot setting is off, nothing is
            // started here.
            Intent newIntent = new Intent(context, DockService.class);
            context.startService(newIntent);
        }
    }
}
