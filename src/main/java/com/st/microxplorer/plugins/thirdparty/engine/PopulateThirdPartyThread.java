/*
 * Creates software packs in the background from a list of PDSC file names, handing each to the
 * engine's doPopulateSwPack. The full names of the packs it creates are collected, and at the end
 * the engine is notified with them. The engine's main status is then reset. A failure on one pack
 * is logged and the loop moves on to the next.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

import com.st.microxplorer.plugins.thirdparty.util.SwPackException;
import com.st.microxplorer.plugins.thirdparty.xml.XmlPack;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class PopulateThirdPartyThread extends Thread {

  private static final Logger LOGGER = Logger.getLogger(PopulateThirdPartyThread.class.getName());

  private final Engine engine;
  private final List<String> packsToPopulate;

  /**
   * Instantiates a new populate third party thread.
   *
   * @param engine
   *          the engine
   * @param packsToPopulate
   *          the packs to populate
   */
  public PopulateThirdPartyThread(Engine engine, List<String> packsToPopulate) {
    super("thirdparty-populate");
    this.engine = engine;
    // The list is copied, so later changes to the caller's list do not affect this thread's loop.
    this.packsToPopulate = new ArrayList<>(packsToPopulate);
  }

  @Override
  public void run() {
    LOGGER.debug("Starting populate Thread");
    List<String> packNames = new ArrayList<>();
    // With an empty list the whole try block is skipped, so neither the notification nor
    // setMainStatus runs.
    if (!packsToPopulate.isEmpty())
      try {

        for (String pdscFileName : packsToPopulate) {
          populatePackAndRegisterIfSuccess(pdscFileName, packNames);
        }

        LOGGER.info("Ending populate Thread");
      } catch (Exception ex) {
        // Any other exception stops the loop, but packs already collected are still reported in
        // the finally block.
        LOGGER.error("Unexpected exception PopulateThirdPartyThread Thread" + ex.getMessage());
      } finally {

        if (!packNames.isEmpty()) {
          if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("start engine  dependency update");
          }
          // Only called when at least one pack was created.
          engine.notifyPacksPopulatedByThread(packNames);
        }

        engine.setMainStatus(EngineConstants.ENGINE_STATE_NONE_CTE);
      }
  }

  private void populatePackAndRegisterIfSuccess(String pdscFileName, List<String> populatedPacks) {
    try {
      // A null result adds nothing to the list.
      XmlPack createdPack = engine.doPopulateSwPack(pdscFileName);
      if (createdPack != null) {
        populatedPacks.add(createdPack.getFullName());
      }
    } catch (SwPackException e) {
      String exMsg = e.getMessage();
      if ((exMsg != null) && !exMsg.isEmpty()) {
        LOGGER.error(exMsg);
      } else {
        LOGGER.warn("Error populating pack: " + pdscFileName);
      }

      if (LOGGER.isDebugEnabled()) {
        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter));
        LOGGER.debug(stringWriter.toString());
      }
    } catch (PackLoader.PackLoaderException e) {
      // Only the file name is logged for this exception.
      LOGGER.warn("Error when creating pack: " + pdscFileName);
    }
  }

}
