/*
 * The worker asks the updater for its check status in runProcess and, only when that status is 10,
 * resets the engine from the updater's database status. The boolean result goes first to the
 * callback and then to the engine as a property-change event, and both happen before the lock is
 * released, so other lock holders see them in that order.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

import com.st.microxplorer.plugins.thirdparty.AbstractThirdPartyUpdaterManager;
import com.st.microxplorer.plugins.thirdparty.ThirdParty;

import java.beans.PropertyChangeSupport;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;

import org.apache.log4j.Logger;

/**
 * Runs the integrity check on its own thread while holding ThirdParty.threadLock, then reports the
 * outcome to the optional callback and the end of the check to the engine.
 */
public class IntegrityCheckThread extends Thread {

    private static final Logger LOGGER = Logger.getLogger(IntegrityCheckThread.class.getName());
    
    public interface IntegrityCheckStatusCallback {
        void status(boolean success);
    }
    
    /**
     * The thread is the event source and the engine its only registered listener;
     * PropertyChangeSupport ignores a null listener, so construction still succeeds with a null
     * engine.
     */
    private PropertyChangeSupport parentSignal;
	private final Engine engine;
	private final AbstractThirdPartyUpdaterManager updater;
	private IntegrityCheckStatusCallback completionCallback;
	
	public IntegrityCheckThread(final Engine engine,
			final AbstractThirdPartyUpdaterManager updater,
			final IntegrityCheckStatusCallback completionCallback) {
	    super("thirdparty-integrity-check");
		this.engine = engine;
		this.updater = updater;
		this.parentSignal = new PropertyChangeSupport(this);
		this.parentSignal.addPropertyChangeListener(engine);
		
		this.completionCallback=completionCallback;
	}

	@Override
	public void run() {
	    LOGGER.debug("Start integrity checks thread");
		// With a null engine or updater the thread only logs its start and end, and sends no
		// callback and no end event.
		if ( (engine != null) && (updater != null)) {
		    LOGGER.warn("waiting for thirdparty lock release [integrity check]");
            synchronized(ThirdParty.threadLock) {
                LOGGER.info("entering critical section [integrity check]");
                // Starts false, so an exception thrown by runProcess is reported as a failure.
                boolean success = false;
                try{
                    success = runProcess();
                }
                catch (Exception ex) {
                    LOGGER.error("Unexpected exception IntegrityCheckThread Thread: " + ex.getMessage());
                    if(LOGGER.isDebugEnabled()) {
                        final StringWriter stringWriter= new StringWriter();
                        ex.printStackTrace(new PrintWriter(stringWriter));
                        LOGGER.debug(stringWriter.toString());
                    }
                }
                // The instanceof test also skips a null callback.
                if(completionCallback instanceof IntegrityCheckStatusCallback) {
                    completionCallback.status(success);
                }
                // The end of the check goes to the engine with the failed checks: none, or this one.
                parentSignal.firePropertyChange(EngineConstants.ENGINE_END_CHECK_INTEGRITY_THREAD_CTE, "true",
                        success ? Collections.emptyList() : Collections.singletonList(getName()));
                LOGGER.info("exiting critical section [integrity check]");
            }
        }
        LOGGER.info("End integrity checks thread");
	}

	private boolean runProcess() {
	    boolean success = false;

        // A null status would throw at equals below and reach run's catch as a failure.
        Integer status = updater.getCheckStatus();

        if (status.equals(10) ) 
        {
            // reset the engine with the database content from the updater
            try {
                // Only index and cast errors are handled here; any other exception propagates to
                // run.
                engine.reset(updater.getDatabaseStatus());
                success = true;
            } catch (IndexOutOfBoundsException | ClassCastException e) {
                if(LOGGER.isDebugEnabled()) {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    LOGGER.error(sw.toString());
                }
                else LOGGER.error("Cannot retrieve database content from updater: "+e.getMessage());
            }
        }
        
        return success;
	}


}
