// Stand-in for the ad SDK's web page screen, so that OptionClickListener compiles: an empty
// Activity, not in the manifest.
package com.soldafen;

import android.app.Activity;

public class WebPageActivity extends Activity {
}
