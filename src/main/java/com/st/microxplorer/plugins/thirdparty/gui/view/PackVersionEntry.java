package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One pack version as shown in the version cell and in the version combo: the version, then short
 * italic notes (labelled, deprecated, not installed, errors). The tooltip is the pack tooltip of
 * the tree.
 */
@SuppressWarnings("serial")
public class PackVersionEntry extends JPanel {

    public PackVersionEntry(PackItem pack) {
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        setOpaque(false);

        final JLabel version = new JLabel(pack.getPackVersion());
        add(version);

        final List<String> notes = new ArrayList<>();
        if (pack.hasLabel()) {
            notes.add("labelled");
        }
        if (pack.packIsDeprecated()) {
            notes.add("deprecated");
        }
        if (pack.packHasErrors()) {
            notes.add("errors");
        } else if (!pack.packIsDownloaded()) {
            notes.add("not installed");
        }
        if (!notes.isEmpty()) {
            add(Box.createHorizontalStrut(5));
            final JLabel notesLabel = new JLabel("(" + String.join(", ", notes) + ")");
            notesLabel.setFont(notesLabel.getFont().deriveFont(Font.ITALIC));
            notesLabel.setForeground(STGraphicChart.LightBlue.getColor());
            add(notesLabel);
            if (!pack.packIsVerifiedOnCurrentMcu()) {
                formatAsIncompatible(notesLabel);
            }
        }
        if (!pack.packIsVerifiedOnCurrentMcu()) {
            formatAsIncompatible(version);
        }
        setToolTipText(PackNode.getTooltip(pack));
    }

    /**
     * Greys a label out (italic, incompatible colour) for items that cannot be used on the current
     * MCU.
     */
    public static void formatAsIncompatible(JLabel label) {
        label.setForeground(STGraphicChart.LightGray.getColor());
        label.setFont(label.getFont().deriveFont(Font.ITALIC));
    }
}
