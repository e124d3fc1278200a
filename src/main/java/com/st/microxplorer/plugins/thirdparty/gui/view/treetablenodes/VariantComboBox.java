/*
 * Combo box listing a component's variants behind a leading "Not selected" entry, built either as
 * an interactive editor or as a one-item display for a renderer. In editor mode a custom renderer
 * draws a variant grey with an explanatory tooltip when it cannot be chosen, adds an icon when its
 * dependencies are unsolved, and adds a background when the tree table highlights it. Both
 * selection entry points pass through selectItemIfPossible, which applies the same four checks
 * that grey a row, so an unusable variant can be shown but never becomes the selection.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.VariantItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.Icons;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.model.DependencyResolutionStatus;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class VariantComboBox extends JComboBox<Object> {

    /**
     * Draws VariantItem rows itself and hands any other value, such as the "Not selected" string,
     * to the wrapped renderer.
     */
    private static class VariantComboBoxRenderer extends JLabel implements ListCellRenderer<Object> {
        /**
         * Renderer the combo box had before this one was installed; used for every non-variant
         * value.
         */
        private transient ListCellRenderer defaultRenderer;
        private final ComponentTreeTable treeTable;

        public VariantComboBoxRenderer(ListCellRenderer defaultRenderer, ComponentTreeTable treeTable) {
            this.defaultRenderer = defaultRenderer;
            this.treeTable = treeTable;
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends Object> list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            VariantItem variant;
            Component c;
            // A fresh label is built on every call, so styling set for one variant never carries
            // over to another row.
            if (value instanceof VariantItem) {
                variant = (VariantItem) value;
                JLabel label = new JLabel(variant.toString());

                DependencyStatus status = variant.getDependencyStatus();
                // The unsolved-dependency icon does not depend on the availability checks below
                // and can appear alongside any of them.
                if (DependencyResolutionStatus.NOT_SOLVED.equals(status.getResolution())) {
                    label.setIcon(Icons.getResolutionIcon(DependencyResolutionStatus.NOT_SOLVED,
                            Icons.ICON_SMALLER));
                }
                // Only the first failing check sets the tooltip, in this order: MCU verification,
                // download, enabled state, pack errors; selectItemIfPossible uses the same four
                // checks to refuse selection.
                if (!variant.packIsVerifiedOnCurrentMcu()) {
                    // The tooltip is set on the row label, which the list shows for that row only.
                    label.setToolTipText("The pack cannot be used on the current MCU");
                    label.setForeground(STGraphicChart.VeryLightGray.getColor());
                } else if (!variant.packIsDownloaded()) {
                    label.setToolTipText(
                            "The pack has to be installed (without errors) to select that component");
                    label.setForeground(STGraphicChart.VeryLightGray.getColor());
                } else if (!variant.isEnabled()) {
                    StringBuilder tooltipText = new StringBuilder(
                            "<html><body>This component is disabled because the following are selected:<br/>");
                    // Only deniers that are currently selected are listed, one line each; if none
                    // is selected the tooltip holds just the heading.
                    for (AbstractItem denier : variant.getDeniers()) {
                        if (denier.isSelected()) {
                            addDenierToTooltip(tooltipText, denier);
                        }
                    }
                    tooltipText.append("</body></html>");
                    label.setToolTipText(tooltipText.toString());
                    label.setForeground(STGraphicChart.VeryLightGray.getColor());
                } else if (variant.packHasErrors()) {
                    label.setToolTipText("The pack cannot be used as it contains errors");
                    label.setForeground(STGraphicChart.VeryLightGray.getColor());
                }

                // setOpaque is needed for the label's background colour to be painted.
                if (treeTable.variantIsHighlighted(variant)) {
                    LOGGER.debug(variant.getId() + " is highlighted");
                    label.setBackground(ComponentTreeTable.HIGHLIGHT_COLOR);
                    label.setOpaque(true);
                }
                c = label;
            } else {
                c = defaultRenderer.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);
            }
            return c;
        }

        /**
         * Appends one line for a denier: "- ", then group and subgroup joined with no separator,
         * then " / variant" only for VariantItem deniers, then the pack full name and " / bundle"
         * when the bundle is non-empty, in parentheses. Example: group Net, empty subgroup, pack
         * P, bundle B gives "- Net (P / B)<br/>".
         */
        private static void addDenierToTooltip(StringBuilder tooltipText, AbstractItem denier) {
            tooltipText.append("- ");
            tooltipText.append(denier.getGroup());
            String subgroup = denier.getSubGroup();
            if (!subgroup.isEmpty()) {
                tooltipText.append(subgroup);
            }
            if (denier instanceof VariantItem) {
                tooltipText.append(" / ");
                tooltipText.append(denier.getVariant());
            }
            tooltipText.append(" (");
            tooltipText.append(denier.getPackFullName());
            String bundle = denier.getBundle();
            if (!bundle.isEmpty()) {
                tooltipText.append(" / ");
                tooltipText.append(bundle);
            }
            tooltipText.append(")<br/>");
        }

    }

    private static final Logger LOGGER = LogManager.getLogger(VariantComboBox.class);
    /**
     * Entry at index 0 of the editor model, and the text the renderer shows when no variant is
     * selected.
     */
    private static final String NOT_SELECTED = "Not selected";

    /**
     * Constructs a VariantComboBox with a component and the treeTable
     * 
     * @param component
     *            component to be used
     * @param treeTable
     *            tree table
     */
    public VariantComboBox(ComponentItem component, ComponentTreeTable treeTable) {
        buildForEditor(component, treeTable);
    }

    /**
     * Constructs a VariantComboBox only for renderer, with a component
     * 
     * @param component
     *            component to be used
     */
    public VariantComboBox(ComponentItem component) {
        buildForRenderer(component);
    }

    /**
     * User and programmatic selections both go through the availability filter; a rejected variant
     * leaves the current selection unchanged.
     */
    @Override
    public void setSelectedItem(Object o) {
        selectItemIfPossible(o);
    }

    @Override
    public void setSelectedIndex(int index) {
        // The index is resolved to its element first, so the same filter applies as for selection
        // by object.
        selectItemIfPossible(getModel().getElementAt(index));
    }

    /**
     * Builds the element to be used as editor
     * 
     * @param component
     *            component to be used
     * @param treeTable
     *            TreeTable
     */
    private void buildForEditor(ComponentItem component, ComponentTreeTable treeTable) {
        // getRenderer is read before setRenderer, so the wrapper delegates to the combo box's
        // original renderer.
        setRenderer(new VariantComboBoxRenderer(getRenderer(), treeTable));
        setFocusable(false);

        List<Object> variants = new ArrayList<>(component.getVariants());
        // "Not selected" goes to index 0, ahead of the variants in the component's own order.
        variants.add(0, NOT_SELECTED);
        Object[] variantList = new Object[variants.size()];

        ComboBoxModel<Object> model = new DefaultComboBoxModel<>(variants.toArray(variantList));
        setModel(model);

        // Starts on "Not selected", then switches to the first variant marked selected; the loop
        // stops at that variant even when the filter rejects it, which leaves "Not selected"
        // shown.
        setSelectedIndex(0);
        for (VariantItem variant : component.getVariants()) {
            if (variant.isSelected()) {
                setSelectedItem(variant);
                break;
            }
        }
    }

    /**
     * Builds the element to be used as renderer
     * 
     * @param component
     *            component to be used
     */
    private void buildForRenderer(ComponentItem component) {
        setFocusable(false);
        String displayedText = NOT_SELECTED;
        for (VariantItem variant : component.getVariants()) {
            if (variant.isSelected()) {
                displayedText = variant.toString();
                break;
            }
        }
        // Adding to the empty model makes this string the single item shown; in renderer mode the
        // box holds text only, not a VariantItem.
        addItem(displayedText);
    }

    /**
     * Returns true when the item was handed to JComboBox. A variant must be downloaded, verified
     * on the current MCU, enabled and free of pack errors. Any other object, including the "Not
     * selected" string, is accepted as is.
     */
    private boolean selectItemIfPossible(Object item) {
        if (item instanceof VariantItem) {
            VariantItem variant = (VariantItem) item;
            if (variant.packIsDownloaded() && variant.packIsVerifiedOnCurrentMcu()
                    && variant.isEnabled() && !variant.packHasErrors()) {
                super.setSelectedItem(variant);
                return true;
            } else {
                return false;
            }
        } else {
            super.setSelectedItem(item);
            return true;
        }
    }
}
