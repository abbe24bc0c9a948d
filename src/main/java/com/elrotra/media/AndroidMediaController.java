/*
 * Playback control bar that passes the fast-forward setting straight to the platform
 * MediaController.
 */
package com.elrotra.media;

import android.content.Context;
import android.widget.MediaController;

/** 视频播放控制条 */
public class AndroidMediaController extends MediaController {
	public AndroidMediaController(Context context, boolean useFastForward) {
		super(context, useFastForward);
	}
}
