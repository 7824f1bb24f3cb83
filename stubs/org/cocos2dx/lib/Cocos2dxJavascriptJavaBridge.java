// Stand-in for the Cocos2d-x engine's JavaScript bridge, which no registry serves. The engine
// evaluates the script in its JavaScript VM; this stand-in only logs it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
    }
}
