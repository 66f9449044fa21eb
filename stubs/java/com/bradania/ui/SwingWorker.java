// Stand-in for the maker's com.bradania.ui.SwingWorker (the older construct/finished worker, not
// javax.swing.SwingWorker): construct runs on its own thread, then finished runs on the event thread.
package com.bradania.ui;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public abstract class SwingWorker {

	private Thread thread;
	private Object value;
	private Throwable failure;
	private boolean done;

	public abstract Object construct() throws Exception;

	/** Runs on the event thread after construct has ended, whatever its outcome. */
	public void finished() {
	}

	public synchronized void start() {
		thread = new Thread(new Runnable() {
			public void run() {
				Object result = null;
				Throwable error = null;
				try {
					result = construct();
				} catch (Throwable t) {
					error = t;
				}
				synchronized (SwingWorker.this) {
					value = result;
					failure = error;
					done = true;
					SwingWorker.this.notifyAll();
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finished();
					}
				});
			}
		}, "SwingWorker");
		thread.start();
	}

	public synchronized void interrupt() {
		if (thread != null) {
			thread.interrupt();
		}
	}

	/** Waits for construct to end; its exception comes back as the cause of an InvocationTargetException. */
	public synchronized Object get() throws InterruptedException, InvocationTargetException {
		while (!done) {
			wait();
		}
		if (failure != null) {
			throw new InvocationTargetException(failure);
		}
		return value;
	}
}
