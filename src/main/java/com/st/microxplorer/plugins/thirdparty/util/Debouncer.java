package com.st.microxplorer.plugins.thirdparty.util;

import javax.swing.Timer;

/**
 * Runs a task once calls have stopped for the given delay: each executeAfterDelay restarts the
 * delay. The task runs on the Swing event thread, as it refreshes the GUI.
 */
public class Debouncer {

	public interface DebouncedTask {
		void call();
	}

	private final Timer timer;
	private final DebouncedTask task;

	/**
	 * @param delay delay in milliseconds
	 */
	public Debouncer(int delay, DebouncedTask task) {
		this.task = task;
		this.timer = new Timer(delay, e -> task.call());
		this.timer.setRepeats(false);
	}

	public void executeAfterDelay() {
		timer.restart();
	}

	/**
	 * Cancels a pending run and runs the task at once, on the calling thread.
	 */
	public void executeWithoutDelay() {
		timer.stop();
		task.call();
	}
}
