/*
 * Forwards any launch to SplashActivity and closes itself at once, showing no screen of its own.
 */
package com.talvitor.server.ctsquick.function.extActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvitor.server.ctsquick.function.main.SplashActivity;

import kotlin.Metadata;

/**
 * 转发到启动页后立即关闭
 */
@Metadata
public final class LaunchDelegateActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(LaunchDelegateActivity.this, SplashActivity.class);
        startActivity(intent);
        // Finishing here keeps this activity off the back stack, so Back from the splash screen
        // skips it.
        finish();
    }
}
