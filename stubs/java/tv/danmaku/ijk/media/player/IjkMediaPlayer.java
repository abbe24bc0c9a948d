package tv.danmaku.ijk.media.player;

/** Stand-in for ijkplayer's native player: there are no native libraries to load or profile. */
public class IjkMediaPlayer {
	public static void loadLibrariesOnce(Object libLoader) {
	}

	public static void native_profileBegin(String libName) {
	}
}
