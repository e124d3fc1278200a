package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.plugin.PluginManage;

/**
 * This class provides a way to handle Updater plugin's related information.
 * Tasks are called directly (not in a runnable implementation).
 */
public class ThirdPartyUpdaterManager extends AbstractThirdPartyUpdaterManager {

  /**
   * check plugin state, and pool it again if not already available.
   * @throws UpdaterNotAvailableException plugin never available.
   */
  private void checkPlugin() throws UpdaterNotAvailableException {
    // The plugin is looked up only while no updater is cached. After one successful lookup, no
    // further lookup happens.
    if (this.updater == null) {
      this.updater = PluginManage.getPlugin("Updater");
      if (this.updater == null) {
        throw new UpdaterNotAvailableException();
      }
    }
  }

  /**
   * Do the action described by the parameter parameter and return the requested information
   * @param parameter used to customize the call
   * @return return the requested information
   */
  @Override
  protected Object get(int task, Object parameter) throws InterruptedException, UpdaterNotAvailableException, UpdaterTaskErrorException {

    checkPlugin();

    // A non-Integer answer is returned unchanged. Integer answers are treated as status codes.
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
          break;

        // Busy and timeout are reported as "not available" so callers can try again later. This
        // class makes one attempt and never waits.
        case 2:     // busy
        case 5:     // timeout
          throw new UpdaterNotAvailableException();
        // Any status not listed above is reported as a task error that carries the task and the
        // status.
        default:    // not expected
          throw new UpdaterTaskErrorException(task, status);
      }
    }

    return answer;
  }

  /**
   * Check if the implementation support an asynchronous run
   * @return true if it can be run in a separated thread
   */
  @Override
  public boolean canRunInThread() {
    return false;
  }

}
