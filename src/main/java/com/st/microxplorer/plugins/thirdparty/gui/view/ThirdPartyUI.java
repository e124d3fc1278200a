/*
 * Hosts the whole software-pack component selector as one Swing panel: the constructor picks a
 * filter controller by the number of contexts in the model manager, and every panel and listener
 * then goes through that controller. The layout puts the filters on the west, the component tree
 * with a collapsible dependencies pane in the centre, details on the east, and toggle, Ok and
 * Cancel buttons along the bottom. Tree events go to the controller, and model callbacks
 * (modelUpdated, statusChanged, modelReset, migration events) flow back into panel refreshes. Two
 * debouncers merge bursts of filter or status changes into single refreshes. The details and
 * dependencies panels follow the shared field lastItemDisplayedInDetailsAndDependencyPanel.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcu.Context;
import com.st.microxplorer.plugins.thirdparty.Migration;
import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.EmptyFilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.MultiContextFilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.SingleContextFilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.VariantItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTableListener;
import com.st.microxplorer.plugins.thirdparty.model.ComponentDependencyTree;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModel;
import com.st.microxplorer.plugins.thirdparty.model.ThirdPartyModelManager;
import com.st.microxplorer.plugins.thirdparty.util.Debouncer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXCollapsiblePane;

/**
 * The main class containing all the third party software component selector UI.
 */
public final class ThirdPartyUI extends JPanel implements Observer, Migration.MigrationProcessListener {

    /**
     * Colors converted once to "#rrggbb" strings by getColorHexCode.
     */
    public static final String RGB_HEX_CLASS_COLOR = getColorHexCode(STGraphicChart.LightBlue.getColor());
    public static final String RGB_HEX_INCOMPATIBLE_COLOR = getColorHexCode(STGraphicChart.LightGray.getColor());

    private static final long serialVersionUID = -1983057430250128744L;
    /**
     * Delay for filterDebouncer, which rebuilds the tree after filter edits; status refreshes use
     * the shorter STATE_UPDATE_DEBOUNCE_DELAY so that state changes show sooner.
     */
    private static final int FILTER_DEBOUNCE_DELAY = 800;
    private static final int STATE_UPDATE_DEBOUNCE_DELAY = 50;
    private static final Logger LOGGER = Logger.getLogger(ThirdPartyUI.class);

    /**
     * Chosen in the constructor before buildPanels runs, because FilterPanel, DetailsWarningPanel
     * and the tree listener all use it; it is never replaced afterwards.
     */
    private FilterController controller;

    private final JPanel globalPanel = new JPanel();
    private final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

    // Middle panel
    private final JPanel mainPanel = new JPanel();
    private FilterPanel filterPanel;
    private DependenciesPanel dependencyPanel;
    private DetailsWarningPanel detailsWarningPanel;

    // Bottom panel
    private JPanel buttonPanel;
    private JButton okButton = new JButton("Ok");
    private JButton cancelButton = new JButton("Cancel");
    private ComponentTreePanel componentTreePanel;

    // visibility options
    private JXCollapsiblePane collapsibleFilters;
    private JXCollapsiblePane collapsibleDetails;
    private JXCollapsiblePane collapsibleDependencies;

    private Window window = null;
    /**
     * Item currently shown in the details and dependencies panels, or null when they show nothing;
     * it is set by updateDetailsAndDependencies(AbstractItem) and cleared on filter refresh or
     * when its pack is no longer selected.
     */
    private AbstractItem lastItemDisplayedInDetailsAndDependencyPanel = null;

    /**
     * Pending-refresh flags set by statusChanged and cleared by the status debouncer task once the
     * matching panel has been refreshed.
     */
    private boolean updateComponentPanel = false;
    private boolean updateDependencyPanel = false;
    /**
     * True after Ok, and false after Cancel or resetModelModificationList; ThirdPartyWindow.show
     * returns it.
     */
    private boolean userHasCommitted = false;

    /**
     * Task run after filter changes: rebuilds the tree and both filter lists from the controller,
     * then restores the cursor that filterUpdate switched to waiting.
     */
    private Debouncer filterDebouncer = new Debouncer(FILTER_DEBOUNCE_DELAY, new Debouncer.DebouncedTask() {
        @Override
        public void call() {
            componentTreePanel.update(controller);
            filterPanel.updateClassesPanel();
            filterPanel.updateVendorsPanel();
            componentTreePanel.setCursor(defaultCursor);

            // The shown item may have been filtered out, so clearing it makes
            // updateDetailsAndDependencies() take its reset branch, which empties both panels and
            // the tree selection.
            lastItemDisplayedInDetailsAndDependencyPanel = null;
            updateDetailsAndDependencies();
        }
    });

    /**
     * Refreshes only the panels flagged since the last run, so several statusChanged calls inside
     * the delay cost one tree update and at most one dependency refresh.
     */
    private Debouncer statusUpdateDebouncer = new Debouncer(STATE_UPDATE_DEBOUNCE_DELAY, new Debouncer.DebouncedTask() {
        @Override
        public void call() {
            if (updateComponentPanel) {
                componentTreePanel.update();
                updateComponentPanel = false;
            }
            if (updateDependencyPanel) {
                dependencyPanel.refresh();
                updateDependencyPanel = false;
            }
        }
    });

    /**
     * Constructor that builds the UI based on the model manager content.
     *
     * @param modelManager The model manager
     */
    public ThirdPartyUI(ThirdPartyModelManager modelManager) {

        // Pick a controller depending on the number of contexts
        final Map<Context, ThirdPartyModel> modelsByContext = modelManager.getModelsByContext();
        // No context gives the empty controller, two or more give the multi-context one with a
        // context combo, and exactly one gives the single-context controller.
        if (modelsByContext.isEmpty()) {
            controller = new EmptyFilterController();
        } else if (modelsByContext.size() > 1) {
            controller = new MultiContextFilterController(modelsByContext);
        } else {
            // The map holds exactly one key here, so the one-element array gets filled with that
            // key and contextList[0] picks the sole model.
            Context[] contextList = new Context[1];
            contextList = modelsByContext.keySet().toArray(contextList);
            controller = new SingleContextFilterController(modelsByContext.get(contextList[0]));
        }
        // Making sure the model is ready to use
        controller.queryModel();

        LOGGER.debug(this.getClass().getName());
        LOGGER.debug(System.getProperty("user.name"));

        // Keeps the three side-by-side panes usable at 800x600 or more.
        this.setMinimumSize(new Dimension(800, 600));
        buildPanels();
        // Registers this panel so the Migration process calls migrationStarted, migrationTried and
        // migrationEnded on it.
        Migration.setProcessListener(this);
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    /**
     * buildMainAndButtonPanels must run before the adds below, because it creates buttonPanel,
     * which is null until then.
     */
    public void buildPanels() {
        this.setLayout(new BorderLayout());
        globalPanel.setLayout(new BorderLayout());

        buildMainAndButtonPanels();

        globalPanel.add(mainPanel, BorderLayout.CENTER);
        globalPanel.add(buttonPanel, BorderLayout.SOUTH);

        this.add(globalPanel, BorderLayout.CENTER);
    }

    /**
     * The tree panel receives the context panel from createContextPanel, which can be null; its
     * listener turns user actions into controller calls and refreshes of the details panels.
     */
    private void buildMainAndButtonPanels() {
        LOGGER.debug("buildMainPanel");

        final ThirdPartyUI self = this;
        filterPanel = new FilterPanel(self, controller);
        componentTreePanel = new ComponentTreePanel(createContextPanel());
        componentTreePanel.addListener(new ComponentTreeTableListener() {
            @Override
            public void changeComponentState(String componentId, boolean selected) {
                controller.changeComponentState(componentId, selected);
            }

            @Override
            public void downloadPack(String packFullName) {
                controller.downloadPack(packFullName);
            }

            @Override
            public void showDetailsAndDependencies(AbstractItem item) {
                updateDetailsAndDependencies(item);
            }

            @Override
            public void showDetailsAndDependencies(ApiItem item) {
                updateDetailsAndDependencies(item);
            }

            // Swaps the selected version of a pack: the old version is disabled in the controller,
            // and if the details panels showed an item from the old pack they switch to
            // newVersion; items from other packs stay displayed.
            @Override
            public void changePackVersion(PackItem newVersion, PackItem oldVersion) {
                // Make the pack currently associated with the component
                // for the given context unselected
                controller.disablePackVersion(oldVersion.getPackFullName());

                if (lastItemDisplayedInDetailsAndDependencyPanel != null
                        && lastItemDisplayedInDetailsAndDependencyPanel.getPackFullName()
                        .equals(oldVersion.getPackFullName())) {
                    // Set the tree in the details and dependencies panel
                    // to make sure the panels are refreshed
                    updateDetailsAndDependencies(newVersion);
                }
            }
        });
        dependencyPanel = new DependenciesPanel(self);
        detailsWarningPanel = new DetailsWarningPanel(controller, self);

        mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        mainPanel.setLayout(new BorderLayout());

        // Filters panel
        collapsibleFilters = new JXCollapsiblePane();
        collapsibleFilters.setLayout(new BorderLayout());
        collapsibleFilters.add(filterPanel, BorderLayout.CENTER);
        collapsibleFilters.setAnimated(false);
        // Collapses toward the left edge, so the filters fold into the west side; the details pane
        // below uses RIGHT and dependencies use DOWN.
        collapsibleFilters.setDirection(JXCollapsiblePane.Direction.LEFT);
        // The pane's own toggle action gets expand and collapse icons and is handed to
        // buildButtonsPanel, so the bottom buttons fold and unfold this pane.
        Action filtersToggleAction = collapsibleFilters.getActionMap().get(JXCollapsiblePane.TOGGLE_ACTION);
        filtersToggleAction.putValue(JXCollapsiblePane.EXPAND_ICON, Icons.COMPONENT_TREE_EXPAND.getIcon(Icons.ICON_SMALLER));
        filtersToggleAction.putValue(JXCollapsiblePane.COLLAPSE_ICON, Icons.COMPONENT_TREE_COLLAPSE.getIcon(Icons.ICON_SMALLER));
        mainPanel.add(collapsibleFilters, BorderLayout.WEST);

        // Details panel
        collapsibleDetails = new JXCollapsiblePane();
        collapsibleDetails.setLayout(new BorderLayout());
        collapsibleDetails.add(detailsWarningPanel, BorderLayout.CENTER);
        collapsibleDetails.setAnimated(false);
        collapsibleDetails.setDirection(JXCollapsiblePane.Direction.RIGHT);
        Action detailsToggleAction = collapsibleDetails.getActionMap().get(JXCollapsiblePane.TOGGLE_ACTION);
        detailsToggleAction.putValue(JXCollapsiblePane.EXPAND_ICON, Icons.COMPONENT_TREE_EXPAND.getIcon(Icons.ICON_SMALLER));
        detailsToggleAction.putValue(JXCollapsiblePane.COLLAPSE_ICON, Icons.COMPONENT_TREE_COLLAPSE.getIcon(Icons.ICON_SMALLER));
        mainPanel.add(collapsibleDetails, BorderLayout.EAST);

        final JPanel centerPanel = new JPanel();
        centerPanel.setBorder(BorderFactory.createEmptyBorder());
        centerPanel.setLayout(new BorderLayout());
        centerPanel.add(componentTreePanel, BorderLayout.CENTER);

        // Dependencies panel
        collapsibleDependencies = new JXCollapsiblePane();
        collapsibleDependencies.setLayout(new BorderLayout());
        collapsibleDependencies.add(dependencyPanel, BorderLayout.CENTER);
        collapsibleDependencies.setAnimated(false);
        collapsibleDependencies.setDirection(JXCollapsiblePane.Direction.DOWN);
        Action dependenciesToggleAction = collapsibleDependencies.getActionMap().get(JXCollapsiblePane.TOGGLE_ACTION);
        dependenciesToggleAction.putValue(JXCollapsiblePane.EXPAND_ICON, Icons.COMPONENT_TREE_EXPAND.getIcon(Icons.ICON_SMALLER));
        dependenciesToggleAction.putValue(JXCollapsiblePane.COLLAPSE_ICON, Icons.COMPONENT_TREE_COLLAPSE.getIcon(Icons.ICON_SMALLER));
        centerPanel.add(collapsibleDependencies, BorderLayout.SOUTH);
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        // Starts with all three panes expanded; updateAllPanels with reset set calls this again to
        // restore that layout.
        resetCollapsiblePanels();

        buildButtonsPanel(filtersToggleAction, detailsToggleAction, dependenciesToggleAction);
    }

    private void resetCollapsiblePanels() {
        collapsibleFilters.setCollapsed(false);
        collapsibleDetails.setCollapsed(false);
        collapsibleDependencies.setCollapsed(false);
    }

    /**
     * Builds the bottom bar: toggle buttons on the left, then glue that pushes Ok and Cancel to
     * the right edge with a 10-pixel gap between them.
     */
    private void buildButtonsPanel(final Action toggleFiltersAction, final Action toggleDetailsAction, final Action toggleDependenciesAction) {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));

        // The button takes its icon and enabled state from the pane's toggle action; setText
        // replaces the label only.
        JButton toggleFiltersButton = new JButton(toggleFiltersAction);
        toggleFiltersButton.setText("Show/hide filters");
        JButton toggleDetailsButton = new JButton(toggleDetailsAction);
        toggleDetailsButton.setText("Show/hide details");
        JButton toggleDependenciesButton = new JButton(toggleDependenciesAction);
        toggleDependenciesButton.setText("Show/hide dependencies");

        okButton.setToolTipText("Add selected software components to current project");
        // Hides the host window (set through setWindow, or skipped when null), commits the
        // selection in the controller and records the commit for userHasCommitted().
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                if (window != null) {
                    window.setVisible(false);
                }
                controller.commitSelection();
                userHasCommitted = true;
            }
        });

        // Mirrors Ok but discards the selection and clears the commit flag.
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (window != null) {
                    window.setVisible(false);
                }
                controller.cancelSelection();
                userHasCommitted = false;
            }
        });

        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        leftPanel.add(toggleFiltersButton);
        leftPanel.add(toggleDetailsButton);
        leftPanel.add(toggleDependenciesButton);

        buttonPanel.add(leftPanel);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(okButton);
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(cancelButton);
    }

    /**
     * Returns a combo for choosing among several contexts, a label naming the single context, or
     * null for the empty controller or a single controller without a context.
     */
    private JPanel createContextPanel() {
        JPanel contextPanel = null;
        if (controller instanceof MultiContextFilterController) {
            final MultiContextFilterController multiContextController = (MultiContextFilterController) controller;
            final JComboBox<String> contextCombo = new JComboBox<>();
            for (String context : multiContextController.getPossibleContexts()) {
                contextCombo.addItem(context);
            }
            // Preselects the controller's current context, so the combo starts in step with the
            // data shown.
            contextCombo.setSelectedItem(multiContextController.getCurrentContext());
            contextCombo.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    String contextLongName = e.getItem().toString();

                    // Re-queries and refreshes only when selectContext reports true; filters and
                    // pane layout are kept, since reset is false.
                    if (multiContextController.selectContext(contextLongName)) {
                        multiContextController.queryModel();
                        updateAllPanels(true, false);
                    }
                }
            });

            contextPanel = new JPanel();
            contextPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            contextPanel.add(new JLabel("Show components for context:"));
            contextPanel.add(contextCombo);
        } else if (controller instanceof SingleContextFilterController) {
            SingleContextFilterController singleContextController = (SingleContextFilterController) controller;
            Context context = singleContextController.getContext();
            if (context != null) {
                contextPanel = new JPanel();
                contextPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
                contextPanel.add(new JLabel("Associated context: " + context.getLongName()));
            }
        }

        return contextPanel;
    }

    /**
     * Central refresh: reset clears filters, tree state and pane layout, and updateData re-queries
     * the model; then the tree, the filter lists and the details are rebuilt. For example,
     * modelReset passes (true, true) and a context switch passes (true, false).
     */
    public void updateAllPanels(boolean updateData, boolean reset) {
        if (reset) {
            controller.removeAllFilters();
            componentTreePanel.reset();
            resetCollapsiblePanels();
        }
        if (updateData) {
            controller.queryModel();
        }
        componentTreePanel.update(controller);
        filterPanel.updateClassesPanel();
        filterPanel.updateVendorsPanel();
        updateDetailsAndDependencies();
    }

    /**
     * May be called from any thread: on the event thread it refreshes directly, because
     * invokeAndWait throws when called from that thread; otherwise it blocks the caller until the
     * refresh has run there.
     */
    @Override
    public void modelUpdated() {
        if (SwingUtilities.isEventDispatchThread()) {
            updateAllPanels(true, false);
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        updateAllPanels(true, false);
                    }
                });
            } catch (InvocationTargetException | InterruptedException e) {
                // A failed or interrupted refresh is only logged, so the panels keep their
                // previous content.
                LOGGER.error("Cannot refresh third party UI: " + e.getMessage());
            }
        }
    }

    /**
     * Any state or dependency change marks the tree for refresh, and only dependency changes mark
     * the dependency panel; both wait for the debouncer, while the details are refreshed at once.
     */
    @Override
    public void statusChanged(Map<String, Boolean> statesChanged, Map<String, DependencyStatus> dependenciesChanged) {
        // This function is called by the model every time components get modified.
        // Pay attention to reduce its activity as much as possible.
        // Or-ed in, so a change still waiting for the debouncer is not dropped.
        updateComponentPanel |= !statesChanged.isEmpty() || !dependenciesChanged.isEmpty();
        updateDependencyPanel |= !dependenciesChanged.isEmpty();
        LOGGER.debug("Status changed: " + updateComponentPanel + "|" + updateDependencyPanel);
        // Redisplays or clears the current item immediately, so the details show the new status
        // before the debounced tree refresh.
        updateDetailsAndDependencies();

        statusUpdateDebouncer.executeAfterDelay();
    }

    @Override
    public void modelReset() {
        updateAllPanels(true, true);
    }

    public void highlight(String componentId) {
        componentTreePanel.highlight(componentId);
    }

    public void cancelHighlight() {
        componentTreePanel.cancelHighlight();
    }

    /**
     * Shows a wait cursor at once; delayed calls are merged by the debouncer, while immediate ones
     * run the same task now, and that task restores the cursor.
     */
    public void filterUpdate(boolean delayed) {
        componentTreePanel.setCursor(waitCursor);
        if (delayed) {
            filterDebouncer.executeAfterDelay();
        } else {
            filterDebouncer.executeWithoutDelay();
        }
    }

    /**
     * Ok and Cancel stay disabled from migration start until migrationEnded, so the user cannot
     * close the selector mid-migration.
     */
    @Override
    public void migrationStarted() {
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        okButton.setEnabled(false);
        cancelButton.setEnabled(false);
    }

    /**
     * Restores the cursor only; the buttons stay disabled until migrationEnded.
     */
    @Override
    public void migrationTried() {
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void migrationEnded() {
        okButton.setEnabled(true);
        cancelButton.setEnabled(true);
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Queued on the event thread so the re-query and refresh happen after the current event
        // finishes.
        SwingUtilities.invokeLater(() -> updateAllPanels(true, false));
    }

    /**
     * Called by ThirdPartyWindow.show before each display, so a commit from an earlier showing is
     * not reported again.
     */
    public void resetModelModificationList() {
        controller.resetModelModificationList();
        userHasCommitted = false;
    }

    public boolean userHasCommitted() {
        return userHasCommitted;
    }

    public void cancelSelection() {
        controller.cancelSelection();
    }

    /**
     * Like updateAllPanels(false, false), but it first drops every filter and marks the controller
     * as failing the integrity check, and it does not re-query the model.
     */
    public void integrityCheckFailed() {
        controller.removeAllFilters();
        controller.setIntegrityCheckFailed();
        componentTreePanel.update(controller);
        filterPanel.updateClassesPanel();
        filterPanel.updateVendorsPanel();
        updateDetailsAndDependencies();
    }

    /**
     * Clears everything when no item is shown or its pack was deselected; otherwise it redisplays
     * the same item so its details pick up changed statuses.
     */
    private void updateDetailsAndDependencies() {
        // Check if no pack is selected in the component tree panel
        if (lastItemDisplayedInDetailsAndDependencyPanel == null
                || !lastItemDisplayedInDetailsAndDependencyPanel.packIsSelected()) {

            lastItemDisplayedInDetailsAndDependencyPanel = null;
            detailsWarningPanel.reset();
            dependencyPanel.reset();
            componentTreePanel.clearSelection();
        } else {
            // Refresh the panels for the item currently displayed
            updateDetailsAndDependencies(lastItemDisplayedInDetailsAndDependencyPanel);
        }
    }

    /**
     * Records the item first, then dispatches on its runtime type; the ComponentItem branch reads
     * the recorded field, so this order matters.
     */
    private void updateDetailsAndDependencies(AbstractItem item) {
        lastItemDisplayedInDetailsAndDependencyPanel = item;
        if (item instanceof ComponentItem) {
            updateDetailsAndDependencies((ComponentItem) item);
        } else if (item instanceof PackItem) {
            updateDetailsAndDependencies((PackItem) item);
        } else if (item instanceof BundleItem) {
            updateDetailsAndDependencies((BundleItem) item);
        }
    }

    private void updateDetailsAndDependencies(PackItem item) {
        detailsWarningPanel.update(item, item.getDependencyStatus());
        dependencyPanel.update(item);
    }

    private void updateDetailsAndDependencies(BundleItem item) {
        detailsWarningPanel.update(item, item.getDependencyStatus());
        dependencyPanel.update(item);
    }

    /**
     * Reached from the tree listener's ApiItem overload; the API item is displayed without being
     * recorded as lastItemDisplayedInDetailsAndDependencyPanel.
     */
    private void updateDetailsAndDependencies(ApiItem item) {
        detailsWarningPanel.update(item);
        dependencyPanel.update(item);
    }

    /**
     * Without variants, the component's own dependency tree is shown; with variants, the first
     * selected variant's tree is shown; if none is selected, the component is shown with status
     * OK. A null dependency tree clears both panels.
     */
    private void updateDetailsAndDependencies(ComponentItem item) {
        final List<VariantItem> variants = item.getVariants();
        if (variants.isEmpty()) {
            // No variants: use the dependency tree of the item itself
            final ComponentDependencyTree dependencyTree = controller.getDependencyTree(lastItemDisplayedInDetailsAndDependencyPanel.getId(), true);
            if (dependencyTree == null) {
                detailsWarningPanel.reset();
                dependencyPanel.reset();
            } else {
                detailsWarningPanel.update(item, dependencyTree.getComponent().getDependencyStatus());
                dependencyPanel.update(dependencyTree);
            }
        } else {
            // Find the selected variant
            boolean found = false;
            for (VariantItem variant : variants) {
                if (!variant.isSelected()) {
                    continue;
                }
                found = true;
                final String variantId = variant.getId();
                ComponentDependencyTree dependencyTree = controller.getDependencyTree(variantId, true);
                if (dependencyTree == null) {
                    detailsWarningPanel.reset();
                    dependencyPanel.reset();
                } else {
                    detailsWarningPanel.update(variant, dependencyTree.getComponent().getDependencyStatus());
                    dependencyPanel.update(dependencyTree);
                }
                // Only the first selected variant is shown.
                break;
            }
            if (!found) {
                // No variant is selected: show the component itself with an OK status
                detailsWarningPanel.update(item, DependencyStatus.OK);
                dependencyPanel.update(item);
            }
        }
    }

    /**
     * getRGB packs alpha into the top byte; for an opaque color such as (0x12, 0x34, 0x56) it
     * gives "ff123456", and dropping the first two characters yields "#123456".
     */
    private static String getColorHexCode(Color color) {
        return "#" + Integer.toHexString(color.getRGB()).substring(2);
    }
}
