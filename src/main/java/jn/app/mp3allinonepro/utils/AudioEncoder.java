/*
 * Base type that keeps a source path; subclasses implement encodeToFile, and createAccEncoder
 * returns an AACAudioEncoder with a progress listener.
 */
package jn.app.mp3allinonepro.utils;

public abstract class AudioEncoder {

	String path;

	AudioEncoder(String path) {
		this.path = path;

	}

	public abstract void encodeToFile(String output);

	public static AudioEncoder createAccEncoder(String path,
			AACAudioEncoder.ProgressListener listener) {
		return new AACAudioEncoder(path, listener);
	}

}
