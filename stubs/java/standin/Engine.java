// Control side of the engine stand-in (stubs/native/bluepin.c): runs and tests read and set its state and its call log.
package standin;

public class Engine {
	static {
		System.loadLibrary("bluepin");
	}

	// Sets a state key of the stand-in (keys are listed at the top of bluepin.c).
	public static native void set(String key, String value);

	// Value of a state key, or null when the key was never set.
	public static native String get(String key);

	// The calls logged since the last take, one per line, and clears the log.
	public static native String takeCalls();
}
