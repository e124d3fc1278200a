package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.plugin.PluginManage;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * This class provides a way to handle Updater plugin's related information.
 * Tasks are called directly (not in a runnable implementation).
 */
public class ThirdPartyUpdaterWithRetryManager extends AbstractThirdPartyUpdaterManager {

  private static final Logger LOGGER = LogManager.getLogger(ThirdPartyUpdaterWithRetryManager.class);
  
  public final static int DEFAULT_MAX_TRY_COUNT = 15;
  public final static long DEFAULT_SLEEP_INTERVAL = 3000L; // 3s
  public final int maxTryCount;
  public final long sleepInterval;

  /**
   * Create a Third Party's updater plugin manager with default values
   */
  public ThirdPartyUpdaterWithRetryManager() {
    this(DEFAULT_MAX_TRY_COUNT, DEFAULT_SLEEP_INTERVAL);
  }

  /**
   * Create a Third Party's updater plugin manager
   * @param maxTryCount quantities of requests when the plugin is busy
   * @param sleepInterval sleep interval between 2 request
   */
  public ThirdPartyUpdaterWithRetryManager(int maxTryCount, long sleepInterval) {
    this.maxTryCount = maxTryCount;
    this.sleepInterval = sleepInterval;
  }

  /**
   * check plugin state, and pool it again if not already available.
   * @throws InterruptedException management of exception
   * @throws UpdaterNotRetrievedException plugin never available.
   */
  void checkPlugin() throws InterruptedException, UpdaterNotRetrievedException {
    if (this.updater == null) {

      // At most maxTryCount lookups are made. The loop stops on the first initialized plugin; an
      // uninitialized one is kept only when the tries run out.
      for (int tryCpt = 1; tryCpt <= this.maxTryCount
          && (this.updater == null || !this.updater.isInitialized()); tryCpt++) {

        // get the plugin
        this.updater = PluginManage.getPlugin("Updater");

        // if not retrieved, sleep
        if ((this.updater == null) || !this.updater.isInitialized()) {
          LOGGER.info("Updater plugin not ready yet. [" + tryCpt + "/" + this.maxTryCount + "]");
          // No sleep follows the last attempt. With the defaults, 15 tries allow 14 sleeps of 3 s,
          // which is at most 42 s of waiting.
          if (tryCpt < maxTryCount) {
            // sleep only if needed
            TimeUnit.MILLISECONDS.sleep(this.sleepInterval);
          }
        }
      }

      // final check
      if (this.updater == null) {
        throw new UpdaterNotRetrievedException();
      } else {
        LOGGER.debug("Updater plugin retrieved");
      }
    }
  }

  /**
   * Manage the get task to find a package
   * @param parameter used to customize the call
   * @return return the requested information
   * @throws InterruptedException management of exception
   * @throws UpdaterNotRetrievedException tells if the plugin can be retrieved
   * @throws UpdaterNotAvailableException tells an error code was returned by the plugin
   * @throws UpdaterTaskErrorException tells an error code is not managed by the plugin
   */
  @Override
  protected Object get(int task, Object parameter) throws InterruptedException, UpdaterNotRetrievedException, UpdaterNotAvailableException, UpdaterTaskErrorException {
    // A null result means "try again". Busy and timeout statuses, and a null answer, leave it
    // null, so the loop continues.
    Object result = null;

    // check plugin
    checkPlugin();

    // Check result
    int tryCpt;

    // try X time, or result is not null
    for (tryCpt = 1; (tryCpt <= this.maxTryCount) && (result == null); tryCpt++) {

      Object answer = processTask(task, parameter);
      if (answer instanceof Integer) {
        int status = (int) answer;
        switch (status) {
          case 0:     // success
          case 1:     // no package
          case 3:     // request rejected
          case 4:     // no package
          case 6:     // decoding failed
          case 7:     // I/O error
          case 8:     // no connection
          case 10:    // package in error
            result = status;
            break;

          case 2:     // busy
          case 5:     // timeout
            // plugin is busy, we can wait for a bit
            LOGGER.info("Updater plugin is busy. [" + tryCpt + "/" + this.maxTryCount + "]");
            // sleep only if needed
            if (tryCpt < this.maxTryCount) {
              // The sleep is skipped after the last attempt, so a run that stays busy returns
              // without a final wait.
              TimeUnit.MILLISECONDS.sleep(this.sleepInterval);
            }
            break;

          default:    // not expected
            throw new UpdaterTaskErrorException(task, status);
        }
      } else {
        // Any non-Integer answer ends the loop and is returned unchanged.
        result = answer;
      }
    }

    // After the loop, tryCpt is one past the last attempt because of the for-loop increment. A
    // success on the first try logs 2.
    String status = null;
    if (result instanceof Integer) {
      status = result.toString();
    } else if (result instanceof Object) {
      status = result.getClass().getSimpleName();
    }
    LOGGER.debug(String.format("updater task #%d status = %s after %d try over %d", task, status, tryCpt, this.maxTryCount));
    
    // If every attempt was busy or timed out, null is returned instead of an exception being
    // thrown.
    return result;
  }

  /**
   * Check if the implementation support an asynchronous run
   * @return true if it can be run in a separated thread
   */
  @Override
  public boolean canRunInThread() {
    // Retries sleep between attempts, so this manager reports that it can run in a separate
    // thread.
    return true;
  }

}
