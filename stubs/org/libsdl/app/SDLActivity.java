// Stand-in for SDL's Java glue (org.libsdl.app.SDLActivity), which no registry serves: it only keeps
// the running activity in mSingleton for the static helpers. It loads no native library.
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;

public class SDLActivity extends Activity
{
	protected static SDLActivity mSingleton;

	/**
	 * Unlike SDL's onCreate, which also builds its surface and layout, this only sets mSingleton.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSingleton = this;
	}
}
