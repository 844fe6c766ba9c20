package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/**
 * Stand-in for Unity's engine activity, which is not rebuilt here. It only shows what Unity's
 * player puts on screen: a FrameLayout holding the SurfaceView that Unity renders into.
 */
public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout unityPlayer = new FrameLayout(this);
        unityPlayer.addView(new SurfaceView(this));
        setContentView(unityPlayer);
    }
}
