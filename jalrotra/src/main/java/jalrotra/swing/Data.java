package jalrotra.swing;

import java.util.Vector;

/**
 * A value that tells its listeners each time it is set.
 *
 * @param <T>	Type of the value.
 */
public class Data<T> {
	T value;
	Vector<Runnable> listeners = new Vector<Runnable>();

	/**
	 * Get the current value.
	 * @return	Current value (null at first).
	 */
	public T get() {
		return value;
	}

	/**
	 * Set the value and call every listener.
	 * @param value	New value.
	 */
	public void set(T value) {
		this.value = value;
		for(Runnable listener: listeners)
			listener.run();
	}

	/**
	 * Add a listener called after each set().
	 * @param listener	Listener to add.
	 */
	public void addListener(Runnable listener) {
		listeners.add(listener);
	}
}
