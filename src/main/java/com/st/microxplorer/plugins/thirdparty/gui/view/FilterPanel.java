package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterCriterion;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Filters of the pack tree: one check box per component class and per pack vendor found in the
 * queried components, ticked when the value is an active filter. Ticking or unticking a value adds
 * or removes that filter and asks the UI for a delayed tree update, so several clicks in a row
 * give one rebuild; the rebuild then calls the two update methods, which rebuild the lists.
 */
@SuppressWarnings("serial")
public class FilterPanel extends JPanel {

    private static final Logger LOGGER = LogManager.getLogger(FilterPanel.class);

    private final ThirdPartyUI ui;
    private final FilterController controller;

    private final JXTaskPane classesPane = new JXTaskPane();
    private final JXTaskPane vendorsPane = new JXTaskPane();
    private final JPanel classesPanel = new JPanel(new VerticalLayout());
    private final JPanel vendorsPanel = new JPanel(new VerticalLayout());

    public FilterPanel(ThirdPartyUI ui, FilterController controller) {
        this.ui = ui;
        this.controller = controller;

        final TitledBorder titledBorder = BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Filters");
        titledBorder.setTitleColor(STGraphicChart.Black.getColor());
        setBorder(titledBorder);
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(220, 400));

        final JXTaskPaneContainer container = new JXTaskPaneContainer();
        container.add(createSection(classesPane, classesPanel, FilterCriterion.CLASS));
        container.add(createSection(vendorsPane, vendorsPanel, FilterCriterion.PACK_VENDOR));
        add(new STScrollPane(container), BorderLayout.CENTER);

        final JButton clearAllButton = new JButton("Clear all filters");
        clearAllButton.addActionListener(e -> {
            controller.removeAllFilters();
            ui.filterUpdate(false);
        });
        add(clearAllButton, BorderLayout.SOUTH);

        updateClassesPanel();
        updateVendorsPanel();
    }

    /** Rebuilds the list of component classes. */
    public void updateClassesPanel() {
        updateList(classesPane, classesPanel, "Classes", FilterCriterion.CLASS);
    }

    /** Rebuilds the list of pack vendors. */
    public void updateVendorsPanel() {
        updateList(vendorsPane, vendorsPanel, "Pack vendors", FilterCriterion.PACK_VENDOR);
    }

    /**
     * The section holds the value list and a button that drops every filter of its criterion.
     */
    private JXTaskPane createSection(JXTaskPane pane, JPanel listPanel, final FilterCriterion criterion) {
        listPanel.setOpaque(false);
        pane.add(listPanel);
        final JButton clearButton = new JButton("Clear");
        clearButton.addActionListener(e -> {
            controller.removeFilters(criterion);
            ui.filterUpdate(false);
        });
        pane.add(clearButton);
        return pane;
    }

    /**
     * The title gives the number of values and of active filters, e.g. "Classes (2/7)".
     */
    private void updateList(JXTaskPane pane, JPanel listPanel, String title, final FilterCriterion criterion) {
        listPanel.removeAll();
        final Map<String, Boolean> values = controller.getFilterList(criterion);
        int activeCount = 0;
        for (Map.Entry<String, Boolean> entry : values.entrySet()) {
            final String value = entry.getKey();
            final JCheckBox box = new JCheckBox(value, entry.getValue());
            box.setOpaque(false);
            box.addItemListener(e -> {
                if (box.isSelected()) {
                    controller.addFilter(criterion, value);
                } else {
                    controller.removeFilter(criterion, value);
                }
                ui.filterUpdate(true);
            });
            listPanel.add(box);
            if (entry.getValue()) {
                activeCount++;
            }
        }
        if (values.isEmpty()) {
            listPanel.add(new JLabel("<html><i>No value</i></html>"));
        }
        pane.setTitle(title + " (" + activeCount + "/" + values.size() + ")");
        LOGGER.debug(criterion + ": " + values.size() + " values, " + activeCount + " active");
        listPanel.revalidate();
        listPanel.repaint();
    }
}
