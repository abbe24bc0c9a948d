package com.elrotra.tplayer.core;

/** Stand-in for SDL's native (JNI) player activity; only its type is used. */
public class SDLActivity {
}
