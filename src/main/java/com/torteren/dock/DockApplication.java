/*
 * Initializes the AppContext and License singletons once at process start, before other components
 * such as the dock service use them.
 */
package com.torteren.dock;

import android.app.Application;

import com.torteren.dock.context.AppContext;
import com.torteren.dock.license.License;

/**
 * App context and license init
 */
public class DockApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        License.getInstance().init(this);


    }

}
