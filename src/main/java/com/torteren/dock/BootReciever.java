package com.torteren.dock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torteren.dock.context.AppContext;

/**
 * Receiver that launches the dock service if the boot option is set and the dock is enabled.
 */
public class BootReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The guard skips init when the context is already set up, e.g. by
        // DockApplication.onCreate in the same process.
        if (!AppContext.getInstance().isInitialized()) {
            AppContext.getInstance().init(context);
        }
        // The service starts only when both the boot option and the enabled flag are set.
        if (AppContext.getInstance().getSettings().isBoot() && AppContext.getInstance().getSettings().isEnabled()) {
            Intent i = new Intent(context, DockService.class);
            context.startService(i);
        }
    }
}
