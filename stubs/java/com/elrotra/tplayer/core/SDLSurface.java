package com.elrotra.tplayer.core;

/** Stand-in for SDL's native (JNI) render surface; only its type is used. */
public class SDLSurface {
}
