/*
 * Tree row for one pack name that can hold several versions of the pack. Each added version gets
 * its own prebuilt list of bundle and component nodes, kept aside until that version is selected.
 * Selecting a version replaces the visible children with an optional API list node followed by
 * those nodes, or an empty-pack placeholder. The node also supplies the Swing components for the
 * version and selection columns. It shares state with the FilterController, which remembers the
 * selected version per global pack name and starts pack downloads.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItemComparator;
import com.st.microxplorer.plugins.thirdparty.gui.view.PackVersionEntry;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public class PackNode extends AbstractMutableTreeTableNode {

  /**
   * Button shown in the selection column of packs not yet downloaded. Only the instance built with
   * a controller and pack listens for clicks; the no-argument one is only drawn by the renderer.
   */
  private static class PackInstallationButton extends JButton
      implements ActionListener {

    private PackInstallationButton() {
      super("Install");
    }

    private PackInstallationButton(final FilterController controller, final PackItem pack) {
      this();
      this.controller = controller;
      this.pack = pack;
      addActionListener(this);
    }

    private FilterController controller;

    private PackItem pack;

    /**
     * Starts the download of the pack by its full name through the controller, then reports the
     * event to the analytics plugin when it is loaded; if that plugin is absent, only an error is
     * logged.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
      final String packName = pack.getPackFullName();
      controller.downloadPack(packName);
      final PluginView analytics =
          PluginManage.getPlugin("AnalyticsPlugin");
      if (analytics != null) {
        analytics.getSpecificTask(0, "installFromAdditionalSoftwareUI");
      } else {
        LOGGER.error("Analytics plugins is not available...");
      }

    }

  }

  private static final Logger LOGGER = LogManager.getLogger(PackNode.class);

  /**
   * Sorts orderedPackList; its first element is the version chosen when nothing has been selected
   * yet.
   */
  private static final PackItemComparator PACK_ITEM_COMPARATOR =
      new PackItemComparator();

  private final FilterController controller;

  /**
   * Null until a version is selected; getSelectedPack fills it lazily from the first sorted
   * version.
   */
  private PackItem selectedPack;

  /**
   * Row label, taken from the first version: the plain pack name for virtual packs, the global
   * name otherwise.
   */
  private final String name;

  /**
   * Versions keyed by version string; adding the same version again replaces its entries here and
   * in packVersionChildren.
   */
  private final Map<String, PackItem> packVersions =
      new HashMap<String, PackItem>();

  /**
   * Child nodes built once per version and kept here, so switching back to a version reuses them.
   */
  private final Map<String, List<AbstractMutableTreeTableNode>> packVersionChildren =
      new HashMap<String, List<AbstractMutableTreeTableNode>>();

  private final List<PackItem> orderedPackList = new ArrayList<PackItem>();

  public PackNode(final PackItem pack, final FilterController controller) {
    super(pack);
    this.controller  =  controller;
    // The controller must already be assigned, because addPackVersion asks it for the remembered
    // version and may write one back.
    addPackVersion(pack);
    if (pack.isVirtual()) {
      name = pack.getPackName();
    } else {
      name = pack.getPackGlobalName();
    }
  }

  @Override
  public Object getValueAt(final int columnIndex) {
    TreeTableColumn column = TreeTableColumn.valueOf(columnIndex);
    switch(column)
    {
      case ITEM:
        return name;
      case VERSION:
        return this;
      case SELECTION:
        return this;
      default:
       return ""; 
    }
  }

  @Override
  public int getColumnCount() {
    return TreeTableColumn.values().length;
  }

  /**
   * Builds this version's child nodes and re-sorts the version list. If the item says it is
   * selected, or the controller already remembers this version for the global name, the version
   * becomes the visible one and is written back to the controller. When several versions qualify,
   * the last one added wins.
   */
  public void addPackVersion(final PackItem pack) {

    final String packVersion = pack.getPackVersion();
    packVersions.put(packVersion, pack);
    final List<AbstractMutableTreeTableNode> children =
        new ArrayList<AbstractMutableTreeTableNode>();
    packVersionChildren.put(packVersion, children);
    // Children that are neither bundles nor components are not shown.
    for (final AbstractItem child : pack.getChildren()) {
      if (child instanceof BundleItem) {
        children.add(new BundleNode((BundleItem) child, this));
      } else if (child instanceof ComponentItem) {
        children.add(ComponentNode.create((ComponentItem) child));
      }
    }

    orderedPackList.add(pack);
    Collections.sort(orderedPackList, PACK_ITEM_COMPARATOR);
    LOGGER.trace(orderedPackList);

    final String packGlobalName = pack.getPackGlobalName();
    if (pack.packIsSelected()
        || packVersion.equals(
            controller.getSelectedPackVersion(packGlobalName))) {
      selectPackVersion(pack);
      controller.setSelectedPackVersion(packGlobalName, pack.getPackVersion());
    }

  }

  /**
   * Swaps the visible children. The inherited child list is cleared, then an ApiListNode is added
   * first when the pack has APIs, followed by the stored nodes for this version, or an
   * EmptyPackNode when it has none. An unknown version leaves the selection and children unchanged
   * and only logs a warning.
   */
  public void selectPackVersion(final PackItem packToLoad) {
    final String packVersion = packToLoad.getPackVersion();
    if (packVersions.containsKey(packVersion)) {
      LOGGER.debug("Loading childs for pack " + packToLoad.getPackFullName());
      selectedPack = packToLoad;
      // The previous version's nodes leave the row but stay stored in packVersionChildren for a
      // later switch.
      children.clear();
      final List<ApiItem> apiList = packToLoad.getApis();
      if (!apiList.isEmpty()) {
        add(new ApiListNode(packToLoad));
      }
      final List<AbstractMutableTreeTableNode> childNodes =
          packVersionChildren.get(packVersion);
      if (childNodes.isEmpty()) {
        add(new EmptyPackNode());
      } else {
        for (final AbstractMutableTreeTableNode childNode : childNodes) {
          add(childNode);
        }
      }
    } else {
      LOGGER.warn("Unknown version for pack "
          + packToLoad.getPackGlobalName()
          + ": "
          + packVersion);
    }

  }

  public JComboBox<PackItem> getComboBoxForEditor(final ComponentTreeTable table) {
    return new PackVersionComboBox(this,table,getSelectedPack());
  }

  /**
   * Virtual packs keep the default renderer. With more than one version a combo is drawn, disabled
   * while components of the selected version are selected, which matches the model's editability
   * rule. A single version is drawn as an entry panel with a 2-pixel empty border.
   */
  public Component getComboBoxForRenderer(final Component renderer) {

    if (getSelectedPack().isVirtual()) {
      return renderer;
    }

    if (packVersions.size() > 1) {
      final PackItem pack = getSelectedPack();
      final PackVersionComboBox combo = new PackVersionComboBox(pack);
      combo.setEnabled(!pack.hasSelectedComponents());
      return combo;
    } else {
      final JPanel panel = new PackVersionEntry(getSelectedPack());
      panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
      return panel;
    }
  }

  /**
   * Lazily selects the first version in sorted order, which also loads its children.
   * orderedPackList is never empty here, because the constructor adds the first version and
   * nothing removes entries.
   */
  public PackItem getSelectedPack() {
    if (selectedPack == null) {
      selectPackVersion(orderedPackList.get(0));
    }
    return selectedPack;

  }

  /**
   * Returns the live sorted list itself, not a copy.
   */
  public List<PackItem> getVersions() {
    return orderedPackList;
  }

  /**
   * Builds an HTML tooltip from up to two parts: the compatibility description when the pack is
   * incompatible, formatted with 200 as its one argument, and a coloured status line for unknown,
   * faulty or not-yet-downloaded packs. Returns null when neither part applies.
   */
  public static String getTooltip(final PackItem pack) {
    final StringBuilder tooltipContentBuilder = new StringBuilder();
    if (!pack.packIsCompatible()) {
      tooltipContentBuilder.append(
          String.format(pack.getPackCompatibilityHtmlDescription(), 200));
      tooltipContentBuilder.append("<br/>");
    }
    switch (pack.getPackStatus()) {
    case DOES_NOT_EXIST:
      tooltipContentBuilder
          .append("<font style=\"color:orange\">Unknown pack</font><br/>");
      break;
    case DOWNLOADED_WITH_ERRORS:
      tooltipContentBuilder.append(
          "<font style=\"color:red\">Downloaded but contains errors</font><br/>");
      break;
    case MUST_BE_DOWNLOADED:
    case NOT_DOWNLOADED:
      tooltipContentBuilder
          .append("<font style=\"color:");
      tooltipContentBuilder.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
      tooltipContentBuilder.append("\">Download required</font><br/>");
      break;
    default:
      break;
    }
    String tooltip = null;
    final String tooltipContent = tooltipContentBuilder.toString();
    if (!tooltipContent.isEmpty()) {
      final StringBuilder tooltipBuilder = new StringBuilder("<html>");
      tooltipBuilder.append(tooltipContent);
      tooltipBuilder.append("</html>");
      tooltip = tooltipBuilder.toString();
    }
    return tooltip;
  }

  public Component getComponentForSelectionEditor() {
    return create(null,true);
  }

  public Component getComponentForSelectionRenderer(final Component defaultComponent) {
    return create(defaultComponent,false);
  }

  /**
   * For a downloaded pack, the given default is returned, or an empty JLabel when it is null, as
   * it always is for the editor. For a pack not yet downloaded, an install button is returned.
   * Only the editor's button is wired to the controller, so clicks on the rendered copy do
   * nothing.
   */
  public Component create(final Component defaultComponent, final boolean forEditor) {
    Component component = defaultComponent;
    final PackItem currentPack = getSelectedPack();
    if (!currentPack.packIsDownloaded()) {
      // Only the editor's button triggers the download
      if(forEditor) {
        component = new PackInstallationButton(controller, currentPack);
      } else {
        component = new PackInstallationButton();
      }
    }
    if (component == null) {
      component = new JLabel();
    }
    return component;
  }
}
