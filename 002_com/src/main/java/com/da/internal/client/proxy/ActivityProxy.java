/*
 * Acts as a trampoline: on creation or on a new intent it decodes the target intent carried by the
 * incoming one, starts it when decoding succeeds, and finishes itself in either case.
 */
package com.da.internal.client.proxy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.da.internal.IntentMaker;

public class ActivityProxy extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes null so any saved state is not restored.
        super.onCreate(null);
        processIntent(getIntent());
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processIntent(intent);
        finish();
    }

    private void processIntent(Intent intent) {
        Pair<Intent,String> _intent = IntentMaker.decodeActivityProxyIntent(intent);
        if (_intent != null) {
            startActivity(_intent.first);
        }
    }

}
