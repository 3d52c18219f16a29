package cn.talvizo.jxb.mind.engine;

/**
 * Binaural-wave figures of the engine. Engine passes a fresh instance to getBinaWave, and the
 * native code sets these fields by name (JNI field ids, signature "I"):
 * int leftFrequency, int rightFrequency: the tones played to the left and right ear, in Hz;
 * their difference is the beat.
 */
public class BinaWave {
	private int leftFrequency;
	private int rightFrequency;
}
