package com.calravel.activity;

import android.os.Bundle;

import com.calravel.R;
import com.calravel.app.BaseActivity;

/**
 * Shown over MainActivity on the first start: the tutorial text and a button that closes it.
 */
public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.layout_tutorial);
        findViewById(R.id.tutorial_close).setOnClickListener(v -> finish());
    }
}
