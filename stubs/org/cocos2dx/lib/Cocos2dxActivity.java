// Stand-in for the Cocos2d-x engine's activity, which no registry serves. The engine runs its
// GL thread here; this stand-in runs that thread's work on the main looper instead.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
