package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's native player (not served by Maven Central): an android.media.MediaPlayer
 * whose native-library loading calls do nothing.
 */
public class IjkMediaPlayer extends android.media.MediaPlayer {
	public static void loadLibrariesOnce(Object libLoader) {
	}

	public static void native_profileBegin(String libName) {
	}
}
