/*
 * Registers four command-line commands that drive a third-party pack filter controller: enabling
 * one component from filter arguments, committing the selection, choosing a context, and migrating
 * a pack. The constructor picks the controller kind from the number of contexts the model manager
 * holds, then registers the commands. A flag marks the start of a command sequence, so the
 * component selection by pack is snapshotted once, before the first enable or migrate command.
 * Validation passes that snapshot to the ThirdParty plugin and re-arms the flag.
 */
package com.st.microxplorer.plugins.thirdparty.cli;

import com.st.components.util.CommandLineListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.thirdparty.Migration;
import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.EmptyFilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterCriterion;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ItemTree;
import com.st.microxplorer.plugins.thirdparty.gui.controller.MultiContextFilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.SingleContextFilterController;
import com.st.microxplorer.plugins.thirdparty.gui.view.DefaultObserver;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModelManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * CLI-based implementation of a Third Party data model controller.
 */

public final class ThirdPartyCli extends DefaultObserver {

  /** Separator for pack name and bundle in CLI. */
  private final static String SEPARATOR = "/";
  
  /** Underlying controller. */
  private FilterController controller;

  /** The model manager. */
  private final ThirdPartyModelManager modelManager;

  /** Selected components for each pack when launched. */
  private Map<String, Set<String>> previousComponentSelectionByPack;

  /** Includes a "clean-up" protection. */
  private boolean newSetOfCommands;

  /**
   * Constructor: initialize controller with model and commands.
   *
   * @param modelManager model.
   */
  public ThirdPartyCli(ThirdPartyModelManager modelManager) {
    this.modelManager = modelManager;
    Map<Context, ThirdPartyModel> modelsByContext = modelManager.getModelsByContext();
    // The selection is also taken here so that "pack validate" has a snapshot to pass even if no
    // enable or migrate command ran before it.
    previousComponentSelectionByPack = modelManager.getSelectedComponentsByPack();
    int contextNumber = modelsByContext.size();
    // Zero contexts gives an empty controller. More than one gives a multi-context controller,
    // whose context "pack context" can switch. Exactly one gives a single-context controller on
    // that context's model.
    if (contextNumber == 0) {
      controller = new EmptyFilterController();
    } else if (contextNumber > 1) {
      controller = new MultiContextFilterController(modelsByContext);
    } else if (contextNumber == 1) {
      // toArray fills the one-element array with the map's only key, so contextList[0] is that
      // context.
      Context[] contextList = new Context[1];
      contextList = modelsByContext.keySet().toArray(contextList);
      controller = new SingleContextFilterController(modelsByContext.get(contextList[0]));
    }
    addCommands();
    // The flag is armed so that the first enable or migrate command refreshes the saved selection.
    newSetOfCommands = true;
  }

  /**
   * Locally saves data before a sequence of filter commands.
   */
  private void checkSequenceOfCommands() {
    // Only the first call after arming takes the snapshot. Later commands in the same sequence
    // keep it, so it holds the selection from before the sequence rather than after partial
    // changes.
    if (newSetOfCommands) {
      previousComponentSelectionByPack = modelManager.getSelectedComponentsByPack();
      newSetOfCommands = false;
    }
  }

  private void addCommands() {

    // The count 5 is passed with the usage text. applyFiltersFromCommandArguments reads args[0]
    // through args[4], and reads args[5] only when it is present.
    CommandLineManager.addCommand("pack enable",
            "pack enable <vendor> <pack>[/bundle] <version>  <class> <group>[/subgroup] [variant]", 5,
            new CommandLineListener() {

              @Override
              public boolean onCommandEntered(String[] args) {
                boolean status = false;
                if (controller != null) {
                  checkSequenceOfCommands();
                  // Filters are rebuilt from these arguments on every call, so each enable command
                  // queries independently of the previous one.
                  applyFiltersFromCommandArguments(args);
                  controller.queryModel();
                  // A component is enabled only when the query narrows to exactly one pack with
                  // exactly one child. That child must be a component, or a bundle holding exactly
                  // one component. Any wider or empty match changes nothing and returns false.
                  if (!controller.modelIsEmpty()) {
                    ItemTree itemTree = controller.getItemTree();
                    List<PackItem> packs = itemTree.getPacks();
                    if (packs.size() == 1) {
                      List<AbstractItem> children = packs.get(0).getChildren();
                      if (children.size() == 1) {
                        AbstractItem child = children.get(0);
                        if (child instanceof ComponentItem) {
                          controller.changeComponentState(((ComponentItem) child).getId(), true);
                          status = true;
                        } else if (child instanceof BundleItem) {
                          List<ComponentItem> components = ((BundleItem) child).getComponents();
                          if (components.size() == 1) {
                            controller.changeComponentState(components.get(0).getId(), true);
                            status = true;
                          }
                        }
                      }
                    }
                  }
                }
                return status;
              }
            });

    CommandLineManager.addCommand("pack validate",
            "pack validate", 0,
            new CommandLineListener() {

              @Override
              public boolean onCommandEntered(String[] args) {
                boolean status = false;
                if (controller != null) {
                  // The selection is committed before the pre-sequence snapshot is handed to the
                  // plugin task.
                  controller.commitSelection();
                  PluginView thirdPartyPlugin = STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("ThirdParty");
                  if (thirdPartyPlugin != null) {
                    thirdPartyPlugin.getSpecificTask(13, previousComponentSelectionByPack);
                    // The flag is re-armed only when the plugin view is found. Otherwise the next
                    // sequence keeps the old snapshot, yet the command still reports true.
                    newSetOfCommands = true;
                  }
                  status = true;
                }
                return status;
              }
            });

    CommandLineManager.addCommand("pack context",
            "pack context <context [short] name>", 1,
            new CommandLineListener() {

              @Override
              public boolean onCommandEntered(String[] args) {

                boolean status = false;
                // Only a multi-context controller can switch context. With an empty or
                // single-context controller this command always returns false.
                if (controller instanceof MultiContextFilterController) {
                  MultiContextFilterController multiContextController = ((MultiContextFilterController) controller);
                  String requestedContext = args[0];
                  status = multiContextController.selectContext(requestedContext);
                }
                return status;
              }
            });

    CommandLineManager.addCommand("pack migrate",
            "pack migrate <source pack full name> <target pack full name> [cancel if issues]", 2,
            new CommandLineListener() {

              @Override
              public boolean onCommandEntered(String[] args) {
                String sourcePackFullName = args[0];
                String targetPackFullName = args[1];
                boolean cancelIfIssues = false;
                if (args.length > 2) {
                  // Boolean.valueOf returns true only for "true", ignoring case. Any other third
                  // argument lets the migration be accepted despite issues.
                  cancelIfIssues = Boolean.valueOf(args[2]);
                }

                // The selection is snapshotted before the migration changes it, so a later
                // validate passes the pre-migration state.
                checkSequenceOfCommands();
                List<String> issues = controller.startMigration(sourcePackFullName, targetPackFullName);

                boolean result = false;
                // Rejection happens only when there are issues and cancellation was requested, and
                // then the result stays false even if rejection succeeds. With no issues,
                // acceptance is attempted whatever the flag says.
                if (!issues.isEmpty() && cancelIfIssues) {
                  System.out.println(StringUtils.join(issues, "\n"));
                  try {
                    Migration.reject();
                  } catch (Migration.NoMigrationOngoing e) {
                    System.out.println("cannot cancel migration: another process is still running");
                  }
                } else {
                  try {
                    Migration.accept();
                    result = true;
                  } catch (Migration.NoMigrationOngoing e) {
                    System.out.println("cannot accept migration: another process is still running");
                  }
                }
                return result;
              }
            });

  }

  private void applyFiltersFromCommandArguments(String[] args) {
    // Earlier filters are cleared so that criteria from a previous enable command cannot narrow
    // this query.
    controller.removeAllFilters();
    controller.addFilter(FilterCriterion.PACK_VENDOR, args[0]);
    // Only the first "/" splits the argument. For example, "packA/bundleB" gives pack "packA" and
    // bundle "bundleB", while "a/b/c" gives pack "a" and bundle "b/c".
    int bundleSeparatorIndex = args[1].indexOf(SEPARATOR);
    if (bundleSeparatorIndex < 0) {
      controller.addFilter(FilterCriterion.PACK_NAME, args[1]);
    } else {
      controller.addFilter(FilterCriterion.PACK_NAME, args[1].substring(0, bundleSeparatorIndex));
      controller.addFilter(FilterCriterion.BUNDLE, args[1].substring(bundleSeparatorIndex + 1));
    }
    controller.addFilter(FilterCriterion.PACK_VERSION, args[2]);
    controller.addFilter(FilterCriterion.CLASS, args[3]);
    // The group argument is split the same way: "grp/sub" filters group "grp" and subgroup "sub",
    // and without "/" only the group filter is added.
    int subgroupSeparatorIndex = args[4].indexOf(SEPARATOR);
    if (subgroupSeparatorIndex < 0) {
      controller.addFilter(FilterCriterion.GROUP, args[4]);
    } else {
      controller.addFilter(FilterCriterion.GROUP, args[4].substring(0, subgroupSeparatorIndex));
      controller.addFilter(FilterCriterion.SUBGROUP, args[4].substring(subgroupSeparatorIndex + 1));
    }
    // The variant is optional, so with exactly five arguments no variant filter is added.
    if (args.length > 5) {
      controller.addFilter(FilterCriterion.VARIANT, args[5]);
    }

  }

}
