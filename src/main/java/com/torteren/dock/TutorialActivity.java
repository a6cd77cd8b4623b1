package com.torteren.dock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shows how the dock is used; the back button closes it.
 */
public class TutorialActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);
        findViewById(R.id.button_tutorial_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
