/*
 * A tree selection field for choosing a font. It lists TrueType fonts from the database's style
 * sheet resources and TrueType font files found on the computer, each group sorted by name. The
 * tree is built once in the constructor by createRootNode and served by FontTreeTableModel. In
 * that tree, FontTreeNode objects are the group folders and FontConfigContainer objects are the
 * leaves. FontSelectionModel accepts only leaves. activate starts the tree model before the field,
 * and deactivate stops it after the field. FontConfigTab uses this field as the cell editor for
 * its font list.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.font;

import com.calnolio.common.dom.base.DOMExternalAccessManager;
import com.calnolio.common.dom.stylesheet.elements.resources.font.FontConfigContainer;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.application.viewconfig.UserViewConfigSelectionFieldPopupSizeController;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.FormatableNode;
import com.calnolio.lisa.widgets.treetable.LNTreeTableControlModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FontSelectionField extends TreeSelectionField {
  private final FontTreeTableModel treeTableModel;

  /**
   * Orders containers by the natural order of their getName() values.
   */
  private Comparator<FontConfigContainer> containerComparator = (a, b) -> a.getName().compareTo(b.getName());

  public FontSelectionField() {
    this.treeTableModel = new FontTreeTableModel(this.createRootNode());

    // Popup size is handled under the key "selectionFieldPopupSizeFonts".
    this.setPopupSizeController(new UserViewConfigSelectionFieldPopupSizeController("selectionFieldPopupSizeFonts", getUIScaleContext()));
    // No control model is passed, and the root is hidden, so the two group folders appear at the
    // top level.
    FontSelectionModel model = new FontSelectionModel(this.treeTableModel, new NodeFormatModel(), null, false);
    this.setTreeSelectionFieldModel(model);
  }

  @Override
  public void activate() {
    // The tree model is activated before the field and deactivated after it.
    this.treeTableModel.activate();
    super.activate();
  }

  @Override
  public void deactivate() {
    super.deactivate();
    this.treeTableModel.deactivate();
  }

  private FontTreeNode createRootNode() {
    FontTreeNode pdb = new FontTreeNode(DisplayDataFormatContextManager.toDisplayString(UIText.DE("True-Type-Schriftarten in dieser Datenbank")));
    List<FontConfigContainer> pdbChildren = DOMExternalAccessManager.getInstance().getStyleSheetResourceManager().getTrueTypeFonts();
    // Sorts the list returned by the resource manager in place.
    pdbChildren.sort(containerComparator);
    pdb.addChildren(pdbChildren);

    List<FontConfigContainer> computerChildren = new ArrayList<>();
    // Each file is parsed with Font.createFont only to read the font's name. The container stores
    // that name with the bare file name, without its path.
    for (File fontFile : PlatformUtil.getDefaultTrueTypeFontFiles()) {
      try {
        Font font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
        computerChildren.add(new FontConfigContainer(font.getName(), fontFile.getName()));
      } catch (FontFormatException | IOException e) {
        // A file that fails to load is logged and skipped, and the remaining files are still read.
        Logger.fatal(Text.valueOf("Could not create font: "), e);
      }
    }

    FontTreeNode computer = new FontTreeNode(DisplayDataFormatContextManager.toDisplayString(UIText.DE("Auf dem Computer installierte Schriftarten")));
    computerChildren.sort(containerComparator);
    computer.addChildren(computerChildren);

    // Not displayed, because the selection model is created with rootVisible false.
    FontTreeNode node = new FontTreeNode("root");
    node.addChild(pdb);
    node.addChild(computer);
    return node;
  }

  /**
   * Allows user to only select fonts, not the {@link FontTreeNode} folders
   */
  private static class FontSelectionModel extends DefaultTreeSelectionFieldModel {
    private FontSelectionModel(LNTreeTableModel treeTableModel, LNTreeTableFormatModel formatModel, @Nullable LNTreeTableControlModel controlModel, boolean rootVisible) {
      super(treeTableModel, formatModel, controlModel, rootVisible);

      // Passes only for a non-null object that is not a FontTreeNode. Folders and empty selections
      // throw a SelectionException with a prompt to choose a font.
      this.setSelectionValidator(treeTableModelPath -> {
        Object object = toObject(treeTableModelPath);
        if (object != null && !(object instanceof FontTreeNode)) {
          return;
        }
        throw new SelectionException(UIText.DE("Bitte wählen Sie eine Schriftart!"));
      });
    }
  }

  /**
   * Tree model used to display the fonts of the database and of the computer
   */
  private static class FontTreeTableModel extends AbstractLNTreeTableViewModel {
    public FontTreeTableModel(FontTreeNode root) {
      super(root);
    }

    /**
     * No header rows; the tree has one column, which shows the node itself.
     */
    public int getColumnLabelRowCount() {
      return 0;
    }

    @Override
    public Object getColumnLabel(int row, int column) {
      return null;
    }

    @Override
    public int getColumnCount() {
      return 1;
    }

    @Override
    public Object getDataItem(Object object, int column) {
      return object;
    }

    /**
     * Always false, so the tree cannot be edited through this model.
     */
    protected boolean setDataItem(Object object, int column, Object value) {
      return false;
    }

    public Object getParent(Object parent) {
      return null;
    }

    @Override
    public Object getChild(Object parent, int index) {
      // Only FontTreeNode objects have children; containers are always leaves.
      if (parent instanceof FontTreeNode) {
        return ((FontTreeNode) parent).getChildAt(index);
      }
      return null;
    }

    @Override
    public int getChildCount(Object parent) {
      if (parent instanceof FontTreeNode) {
        return ((FontTreeNode) parent).getChildren().size();
      }
      return 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
      if (parent instanceof FontTreeNode) {
        return ((FontTreeNode) parent).indexOfChild(child);
      }
      return -1;
    }

    /**
     * A folder with no children also counts as a leaf, for example the database group when it has
     * no fonts.
     */
    public boolean isLeaf(Object node) {
      return this.getChildCount(node) == 0;
    }
  }

  /**
   * Node in {@link FontTreeTableModel}
   */
  private static class FontTreeNode implements FormatableNode {
    private final String name;
    private List<Object> children = new ArrayList<>();

    private FontTreeNode(String name) {
      this.name = name;
    }

    @Override
    public int getRowFormatID() {
      // Every FontTreeNode is formatted as a bold folder.
      return Resources.FORMAT_FOLDER_4_STANDARD_BOLD;
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
      return Symbol.NIL;
    }

    @Override
    public String toString() {
      // Supplies the text shown for folders.
      return this.name;
    }

    private void addChild(Object child) {
      this.children.add(child);
    }

    private void addChildren(List<?> children) {
      this.children.addAll(children);
    }

    private List<Object> getChildren() {
      return this.children;
    }

    private Object getChildAt(int index) {
      // Returns null past the end instead of throwing: with 2 children, index 2 fails the index <=
      // 1 check and gives null. A negative index still reaches List.get.
      return index <= this.children.size() - 1 ? this.children.get(index) : null;
    }

    private int indexOfChild(Object child) {
      // The loop has no break, so with duplicates the last match wins: [a, b, a] searched for a
      // gives 2. The result is -1 when the child is absent.
      int index = -1;
      for (int i = 0; i < this.children.size(); i++) {
        if (this.children.get(i).equals(child)) {
          index = i;
        }
      }
      return index;
    }
  }
}
