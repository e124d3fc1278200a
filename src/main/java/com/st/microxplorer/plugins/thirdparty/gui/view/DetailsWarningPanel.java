package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.thirdparty.Migration;
import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.VariantItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers.SelectionRenderer;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTitledSeparator;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Details of the item shown in the pack tree (pack, bundle, component, variant or API) and the
 * warnings that apply to it: MCU compatibility, pack status, deprecation and replacement, label,
 * required packs and tools, and the dependency status. It also holds the pack actions: the
 * preferred-pack toggle and the migration of a selected pack to another version. While a
 * migration is ongoing its outcome and the accept / reject buttons are shown whatever the item;
 * the dialog's Ok and Cancel stay disabled until the user decides.
 */
@SuppressWarnings("serial")
public class DetailsWarningPanel extends JPanel {

    private static final Logger LOGGER = LogManager.getLogger(DetailsWarningPanel.class);

    /**
     * Width of the wrapped texts in CSS pixels, which a label draws 1.3 screen pixels wide: about
     * 260 pixels, so that a text and its icon fit in the panel beside the vertical scroll bar.
     */
    private static final int TEXT_WIDTH = 200;
    private static final String WARNING_STYLE = "<font style=\"color:orange\">%s</font>";
    private static final String ERROR_STYLE = "<font style=\"color:red\">%s</font>";

    private final FilterController controller;
    private final ThirdPartyUI ui;
    private final JPanel content = new JPanel(new VerticalLayout(4));

    /** Source and target of the migration started here, kept for display while it is ongoing. */
    private String migrationSource = "";
    private String migrationTarget = "";

    /** Last item shown, so the panel can be rebuilt after a migration start. */
    private AbstractItem shownItem = null;
    private DependencyStatus shownStatus = null;

    public DetailsWarningPanel(FilterController controller, ThirdPartyUI ui) {
        this.controller = controller;
        this.ui = ui;

        final TitledBorder titledBorder = BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Details and warnings");
        titledBorder.setTitleColor(STGraphicChart.Black.getColor());
        setBorder(titledBorder);
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(320, 400));

        content.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        add(new STScrollPane(content), BorderLayout.CENTER);
    }

    /** Shows no item (an ongoing migration is still shown). */
    public void reset() {
        update(null, null);
    }

    /** Packs, bundles, components and variants. */
    public void update(AbstractItem item, DependencyStatus status) {
        shownItem = item;
        shownStatus = status;
        content.removeAll();
        if (item != null) {
            addTitle(item);
            addDetails(item);
            addWarnings(item, status);
            addPackSection(item);
        }
        addOngoingMigration();
        refreshContent();
    }

    public void update(ApiItem api) {
        shownItem = null;
        content.removeAll();
        addText(String.format("API <i><font color=\"%s\">%s</font></i> <b>%s</b>", ThirdPartyUI.RGB_HEX_CLASS_COLOR,
                api.getPdscClass(), api.getGroup()), null);
        addLine("Version", api.getVersion());
        addLine("Pack", api.getPackFullName());
        addText(api.isSelected() ? "Used by the selected components" : "Not used by the selected components",
                Icons.getApiUsageIcon(api.isSelected(), Icons.ICON_SMALL));
        if (!api.packIsVerifiedOnCurrentMcu()) {
            addIncompatibleMcuWarning();
        }
        addOngoingMigration();
        refreshContent();
    }

    private void addTitle(AbstractItem item) {
        final String classText = String.format("<i><font color=\"%s\">%s</font></i> ", ThirdPartyUI.RGB_HEX_CLASS_COLOR,
                item.getPdscClass());
        if (item instanceof PackItem) {
            addText("Pack <b>" + item.getPackFullName() + "</b>", null);
        } else if (item instanceof BundleItem) {
            addText("Bundle " + classText + "<b>" + item.getBundle() + "</b>", null);
        } else {
            final StringBuilder title = new StringBuilder("Component ").append(classText).append("<b>")
                    .append(item.getGroup());
            if (StringUtils.isNotEmpty(item.getSubGroup())) {
                title.append(" / ").append(item.getSubGroup());
            }
            title.append("</b>");
            // A component with variants wraps its first variant, whose name it must not show.
            if (item instanceof VariantItem) {
                title.append(" variant <b>").append(item.getVariant()).append("</b>");
            }
            addText(title.toString(), null);
        }
    }

    private void addDetails(AbstractItem item) {
        final boolean isPack = item instanceof PackItem;
        addLine("Description", isPack ? item.getPackDescription() : item.getDescription());
        addLine("Version", isPack ? item.getPackVersion() : item.getVersion());
        if (!isPack) {
            addLine("Vendor", item.getVendor());
            addLine("API version", item.getApiVersion());
        }
        addLine("License", item.getLicense());
        addLine("Documentation", item.getDoc());
    }

    /**
     * MCU compatibility first, then the pack state, then the dependency status of the item with,
     * for a disabled item, the selected items that deny it.
     */
    private void addWarnings(AbstractItem item, DependencyStatus status) {
        if (!item.packIsVerifiedOnCurrentMcu()) {
            addIncompatibleMcuWarning();
        } else if (!(item instanceof PackItem) && !item.isVerifiedOnCurrentMcu()) {
            addText(String.format(WARNING_STYLE, "This item cannot be used on the current MCU"),
                    Icons.PACK_NOT_VERIFIED_ON_MCU.getIcon(Icons.ICON_SMALL));
        }
        if (!item.packIsCompatible()) {
            // The description is a format string whose placeholder is the text width.
            addText(String.format(item.getPackCompatibilityHtmlDescription(), TEXT_WIDTH), null);
        }
        if (item.packHasErrors()) {
            addText(String.format(ERROR_STYLE, SelectionRenderer.PACK_WITH_ERRORS), null);
        } else if (!item.packIsDownloaded()) {
            addText(String.format(WARNING_STYLE, SelectionRenderer.PACK_TO_INSTALL_MESSAGE), null);
        }
        if (!item.getUnsupportedPdscFeatures().isEmpty()) {
            addText(String.format(WARNING_STYLE, "Pack description features not supported: "
                    + StringUtils.join(item.getUnsupportedPdscFeatures(), ", ")), null);
        }
        if (status != null) {
            addText("Dependencies: " + status.getLabel(),
                    Icons.getResolutionIcon(status.getResolution(), Icons.ICON_SMALL));
        }
        if (!(item instanceof PackItem) && !item.isEnabled()) {
            final List<String> deniers = new ArrayList<>();
            for (AbstractItem denier : item.getDeniers()) {
                if (denier.isSelected()) {
                    deniers.add(denier.getGroup() + " " + denier.getVariant() + " (" + denier.getPackFullName() + ")");
                }
            }
            addText(String.format(WARNING_STYLE, "Disabled because the following are selected:"
                    + (deniers.isEmpty() ? "" : "<br/>- " + StringUtils.join(deniers, "<br/>- "))), null);
        }
    }

    private void addIncompatibleMcuWarning() {
        final JLabel label = addText("The pack is not compatible with the selected MCU",
                Icons.PACK_NOT_VERIFIED_ON_MCU.getIcon(Icons.ICON_SMALL));
        PackVersionEntry.formatAsIncompatible(label);
    }

    private void addPackSection(final AbstractItem item) {
        content.add(new JXTitledSeparator("Pack " + item.getPackFullName()));

        if (!item.packIsIntegrated()) {
            final JCheckBox preferredBox = new JCheckBox("Preferred pack", item.packIsInPreferences());
            preferredBox.setToolTipText("Remember this pack as one of the preferred packs");
            preferredBox.addItemListener(
                    e -> controller.updatePackPreference(item.getPackFullName(), preferredBox.isSelected()));
            content.add(preferredBox);
        }
        if (item.packIsDeprecated()) {
            final String date = item.getPackDeprecationDate();
            addText(String.format(WARNING_STYLE, "This pack is deprecated"
                    + (StringUtils.isNotEmpty(date) ? " since " + date : "")), null);
        }
        if (item.packHasReplacement()) {
            addLine("Replaced by", item.getPackReplacement());
        }
        if (item.hasLabel()) {
            final String labelVersion = item.getLabelVersion();
            addText("Labelled pack"
                    + (StringUtils.isNotEmpty(labelVersion) ? " (label version " + labelVersion + ")" : ""), null);
        }
        addRequirements(item);
        if (item.packIsSelected() && item.packCanBeMigrated() && !Migration.ongoing()) {
            addMigrationStart(item);
        }
    }

    /**
     * Required packs are first matched against the packs of the model, so each one tells whether
     * it is found and installed.
     */
    private void addRequirements(AbstractItem item) {
        final List<RequiredPack> requiredPacks = item.getRequiredPacks();
        if (!requiredPacks.isEmpty()) {
            controller.updateRequiredPacks(requiredPacks);
            final StringBuilder text = new StringBuilder("<b>Required packs:</b>");
            for (RequiredPack requiredPack : requiredPacks) {
                text.append("<br/>- ").append(requiredPack);
                if (!requiredPack.isFound()) {
                    text.append(' ').append(String.format(ERROR_STYLE, "(not found)"));
                } else if (!requiredPack.isDownloaded()) {
                    text.append(' ').append(String.format(WARNING_STYLE, "(not installed)"));
                }
            }
            addText(text.toString(), null);
        }
        if (!item.getRequiredCompilers().isEmpty()) {
            addLine("Required compilers", StringUtils.join(item.getRequiredCompilers(), ", "));
        }
        if (!item.getRequiredLanguages().isEmpty()) {
            addLine("Required languages", StringUtils.join(item.getRequiredLanguages(), ", "));
        }
    }

    /**
     * Target versions come sorted (usable first, highest first) with their status. Only an
     * installed version, usable for the migration and compatible with the host program, can be
     * chosen.
     */
    private void addMigrationStart(final AbstractItem item) {
        final JComboBox<MigrationVersion> versions = new JComboBox<>(
                item.getPackMigrationList().toArray(new MigrationVersion[0]));
        versions.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value instanceof MigrationVersion) {
                    final MigrationVersion version = (MigrationVersion) value;
                    final String shortText = version.getStatus().shortText;
                    setText(version + (shortText.isEmpty() ? "" : " (" + shortText + ")"));
                    setToolTipText(version.getStatus().tooltip);
                    if (!canMigrateTo(version)) {
                        PackVersionEntry.formatAsIncompatible(this);
                    }
                }
                return this;
            }
        });
        final JButton migrateButton = new JButton("Migrate");
        migrateButton.setToolTipText("Migrate the configuration of this pack to the chosen version");
        migrateButton.setEnabled(canMigrateTo((MigrationVersion) versions.getSelectedItem()));
        versions.addItemListener(
                e -> migrateButton.setEnabled(canMigrateTo((MigrationVersion) versions.getSelectedItem())));
        migrateButton.addActionListener(e -> startMigration(item, (MigrationVersion) versions.getSelectedItem()));

        // The label has a line of its own, so that the row fits in the panel's width.
        addText("Migrate to", IconsList.PackMigration.getIcon(Icons.ICON_SMALL));
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        panel.add(versions);
        panel.add(migrateButton);
        content.add(panel);
    }

    private static boolean canMigrateTo(MigrationVersion version) {
        return version != null && version.canBeUsedForMigration && version.isInstalled && version.isCompatibleWithMx;
    }

    /**
     * When the migration could not even be created, its messages are shown at once; otherwise the
     * panel is rebuilt to show its outcome and the accept / reject buttons.
     */
    private void startMigration(AbstractItem item, MigrationVersion target) {
        LOGGER.info("Migration of " + item.getPackFullName() + " to " + target.packFullName);
        final List<String> issues = controller.startMigration(item.getPackFullName(), target.packFullName);
        if (Migration.ongoing()) {
            migrationSource = item.getPackFullName();
            migrationTarget = target.packFullName;
            update(shownItem, shownStatus);
        } else if (!issues.isEmpty()) {
            JOptionPane.showMessageDialog(ui, StringUtils.join(issues, "\n"), "Migration not possible",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Accepting or rejecting ends the migration; the UI is then refreshed by the migration
     * listener.
     */
    private void addOngoingMigration() {
        if (!Migration.ongoing()) {
            return;
        }
        content.add(new JXTitledSeparator("Migration", JLabel.LEADING,
                IconsList.PackMigration.getIcon(Icons.ICON_SMALL)));
        addText("Migration of <b>" + migrationSource + "</b> to <b>" + migrationTarget + "</b>", null);
        try {
            final List<String> issues = Migration.getStatus();
            if (issues.isEmpty()) {
                addText("The migration succeeded. Accept it to use the new pack version, or reject it.", null);
            } else {
                addText(String.format(ERROR_STYLE,
                        "The migration reported issues:<br/>- " + StringUtils.join(issues, "<br/>- ")), null);
            }
        } catch (Migration.NoMigrationOngoing e) {
            LOGGER.error("No migration ongoing");
        }
        final JButton acceptButton = new JButton("Accept");
        acceptButton.addActionListener(e -> endMigration(true));
        final JButton rejectButton = new JButton("Reject");
        rejectButton.addActionListener(e -> endMigration(false));
        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        buttons.add(acceptButton);
        buttons.add(rejectButton);
        content.add(buttons);
    }

    private void endMigration(boolean accepted) {
        try {
            if (accepted) {
                Migration.accept();
            } else {
                Migration.reject();
            }
        } catch (Migration.NoMigrationOngoing e) {
            LOGGER.error("No migration ongoing");
        }
        migrationSource = "";
        migrationTarget = "";
    }

    private void addLine(String name, String value) {
        if (StringUtils.isNotEmpty(value)) {
            addText("<b>" + name + ":</b> " + value, null);
        }
    }

    /** Adds a wrapped HTML text, with an optional icon on its left. */
    private JLabel addText(String html, Icon icon) {
        final JLabel label = new JLabel("<html><body style=\"width:" + TEXT_WIDTH + "px\">" + html + "</body></html>",
                icon, JLabel.LEADING);
        content.add(label);
        return label;
    }

    private void refreshContent() {
        content.revalidate();
        content.repaint();
    }
}
