package com.valviTec.testutils.filter;

/**
 * Subclasses supply testCondition(). Each instance is single-use, because monitor() throws on any
 * second call.
 */
abstract public class ConditionMonitor {
	// The default interval to wait between checking the conditions.
	final private static long DEFAULT_TEST_INTERVAL = 10;
	
	// If true, this ConditionMonitor started it's monitoring thread.
	private boolean startedMonitoring = false;
	
	// If true the condition was succesfull met.
	private volatile boolean conditionSucceeded = false;
	
	// If true the monitoring thread has terminated, either successfull or via a timeout condition
	private volatile boolean monitorThreadTerminated = false;
	
	/**
	 * Method implemented by subclasses to handle the monitored condition. 
	 * @return return true, if the condition has succeeded, false otherwise
	 */
	abstract protected boolean testCondition();
	
	/**
	 * Starts a monitoring thread, and start testing the condition this class
	 * represents. Will call the testCondition() method until it returns <code>true</code>,
	 * or until a timeout condition occurs.
	 * 
	 * @param timeout the number of milliseconds to scan before the condition times out. 
	 * 
	 * @return if the condition was succesfull, then <code>true</code> is returned, otherwise <code>false</code> is returned.
	 */
	final public synchronized boolean monitor(long timeout) {
		return monitor(timeout, DEFAULT_TEST_INTERVAL);
	}
	
	/**
	 * Starts a monitoring thread, and start testing the condition this class
	 * represents. Will call the testCondition() method until it returns <code>true</code>,
	 * or until a timeout condition occurs. Note that this method is called only once during
	 * the lifetime of a ConditionMonitor instance.
	 * 
	 * @param timeout the number of milliseconds to scan before the condition times out.
	 * @param testInterval the number of milliseconds to wait between checking the condition 
	 *
	 * @return if the condition was succesfull, then <code>true</code> is returned, otherwise <code>false</code> is returned.
	 */
	final public synchronized boolean monitor(final long timeout, final long testInterval) {
		if (startedMonitoring) {
			throw new IllegalStateException("monitor() may only be called once on a ConditionMonitor");
		}
		
		// Set before the thread starts, so a second call throws even after an earlier run has
		// timed out.
		startedMonitoring = true;
		
		Thread monitorThread = new Thread(new Runnable() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				
				// The comparison is <=, so testCondition() runs at least once even with a timeout
				// of 0. For example, a timeout of 100 with an interval of 10 gives about 11
				// checks.
				while (System.currentTimeMillis()-startTime <= timeout) {
					if (testCondition()) {
						conditionSucceeded = true;
						break;
					} else { // wait, then try again.
						try {
							Thread.sleep(testInterval);
						} catch (InterruptedException e1) {
							; //ignore
						}
					}
				}
				
				// Set on success and on timeout alike. The caller's wait loop ends only on this
				// flag.
				monitorThreadTerminated = true;
			}
		});
		// A daemon thread does not keep the JVM alive if it is still polling when the test run
		// ends.
		monitorThread.setDaemon(true);
		monitorThread.setName("Condition-Monitor-Thread");
		monitorThread.start();
		
		// The caller blocks here, checking the flag once per testInterval, so the return can lag
		// the monitor thread by up to one interval.
		while (!monitorThreadTerminated) { // wait until the monitorThread terminates.
			try {
				Thread.sleep(testInterval);
			} catch (InterruptedException e) {
				;// ignore
			}
		}
		
		return conditionSucceeded;
	}
}
