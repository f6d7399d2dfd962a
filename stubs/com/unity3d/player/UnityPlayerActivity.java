// Stand-in for the Unity engine's player activity, which is not rebuilt here: on create it becomes
// UnityPlayer.currentActivity, as the engine's player does when it starts. It shows no game.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
