package com.obdera.encode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the vendor's native, device-bound video file encryption (a JNI library no registry
 * serves): an encrypted file is a marker followed by the content XORed with the key. isRun() tells
 * whether the local decrypting proxy (EncodeProxy) is serving.
 */
public class Encode {
	private static final byte[] MARK = "OBDENC1".getBytes();
	static boolean running;

	public static int isRun() {
		return running ? 1 : 0;
	}

	/** 1 encrypted, 0 plain, -1 no such file (or a URL). */
	public static int isEncode(String path) {
		try {
			byte[] data = Files.readAllBytes(new File(path).toPath());
			return data.length >= MARK.length && Arrays.equals(MARK, Arrays.copyOf(data, MARK.length)) ? 1 : 0;
		} catch (IOException | RuntimeException e) {
			return -1;
		}
	}

	public static int Encodefile4self(String path, String key) {
		return isEncode(path) == 0 ? write(path, MARK, 0, key) : -1;
	}

	public static int Decodefile(String path, String key) {
		return isEncode(path) == 1 ? write(path, new byte[0], MARK.length, key) : -1;
	}

	private static int write(String path, byte[] head, int skip, String key) {
		try {
			File file = new File(path);
			byte[] data = Files.readAllBytes(file.toPath());
			byte[] out = Arrays.copyOf(head, head.length + data.length - skip);
			byte[] keyBytes = key.getBytes();
			for (int i = skip; i < data.length; i++) {
				out[head.length + i - skip] = (byte) (data[i] ^ keyBytes[(i - skip) % keyBytes.length]);
			}
			Files.write(file.toPath(), out);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}
}
