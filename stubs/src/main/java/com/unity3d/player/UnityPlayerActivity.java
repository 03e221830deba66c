// Stand-in for the game engine's player activity (the engine is not here): its view fills the window
// and, as the engine does, takes every key event, so a key never closes the activity by itself.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class UnityPlayerActivity extends Activity {
    protected View mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new View(this);
        setContentView(mUnityPlayer);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return true;
    }
}
