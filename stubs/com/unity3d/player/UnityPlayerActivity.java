// Stand-in for the Unity engine's activity base (the engine is not rebuilt): a plain Activity,
// without the engine's view.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
