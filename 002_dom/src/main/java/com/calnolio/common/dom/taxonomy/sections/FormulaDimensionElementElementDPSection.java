/*
 * Builds the detail panel section for formula dimension elements. In detail-panel mode a
 * configuration tab offers symbol, result data type, decimals, an enum choice and a formula
 * editor, each bound by key to the section model. Model listeners show the decimals row only for
 * decimal and percent results, and the enum chooser and its navigation link only for single-choice
 * results. Formula variables are checked by a validator that rejects the current element and
 * anything but dimension-element folders or selectable list elements. The enum chooser shows the
 * enum root's direct children without dimension references and without folders that hold no other
 * enum.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DOMTreeTableModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.base.section.DefaultDomNodeTreeCellRenderer;
import com.calnolio.common.dom.dashboard.sections.SimpleSymbolConfigurationTab;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.EnumFolderElement;
import com.calnolio.common.dom.taxonomy.elements.EnumRootElement;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.widgets.DataTypeTreeSelectionField;
import com.calnolio.common.dom.taxonomy.widgets.FormulaPanel;
import com.calnolio.common.dom.taxonomy.widgets.FormulaVariableTreeSelectionField;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.SymbolChooser;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DPSection for formula dimension elements.
 *
 */
public class FormulaDimensionElementElementDPSection extends DefaultLNTaxDPSection {

  /**
   * Configuration tab for detail-panel mode. Its field visibility depends only on the model. The
   * constructor sets it once, listeners on formulaResultType and keySelectionFromEnum refresh it,
   * and setUsable only refreshes it.
   */
  private class FormulaConfigurationTab extends ConfigurationDPSectionTab {

    private static final long serialVersionUID = -1696780484789930556L;

    private final DataTypeTreeSelectionField resultTypeField;

    private final LNLabel decimalsLabel = LNLabel.createCaption((Data) UIText.DE("Nachkommastellen:"));
    private PanelNaturalFormattedNumberField decimalsField;

    /**
     * Read by the visibility updates and by the link's action, both of which look up values by
     * key.
     */
    private final DOMDPSectionModel model;

    private final LNLabel enumLabel = LNLabel.createCaption((Data) UIText.DE("Aufzählung:"));
    private TreeSelectionField enumField;

    private final LNHyperlink enumLink = new LNHyperlink((Data) UIText.DE("Gehe zu Aufzählung"));

    @Override
    public void setUsable(boolean usable) {
      // The given usability is ignored: the visibility of the fields and the link depends only on the
      // model values.
      updateVisibility();
    }

    /**
     * resultTypeField is activated in the constructor and enumField activates itself when built,
     * so both are deactivated here.
     */
    @Override
    protected void kill() {
      resultTypeField.deactivate();
      enumField.deactivate();
    }

    private FormulaConfigurationTab(DOMUIContext uiContext, DOMDPSectionModel sectionModel,
                                    Symbol selectedSymbol, DOMGUIController.Mode mode) {
      // Must be set before updateVisibility runs further down, since every visibility check reads
      // from this model.
      this.model = sectionModel;

      InnerFormPanel formPanel = new InnerFormPanel();
      // With viewport-width tracking off, a form wider than the view scrolls horizontally inside
      // the scroll pane instead of being squeezed.
      formPanel.setScrollableTracksViewPortWidth(false);
      FormLayout layout = FormLayout.createEmbeddedDefault(formPanel);
      LNScrollPane scrollPane = LNScrollPane.create(formPanel);

      SymbolChooser symbolChooser = new SymbolChooser((byte) 3, sectionModel, "keyIconId");
      symbolChooser.setSelectedSymbol(selectedSymbol);

      resultTypeField = new DataTypeTreeSelectionField(uiContext, sectionModel,
                                                       "formulaResultType", "keyFieldType");
      resultTypeField.activate();

      decimalsField = new PanelNaturalFormattedNumberField(NaturalFormattedNumberField.WIDTH_VERY_SMALL_NUMBER_FIELD, 0.0, 10.0);
      decimalsField.setModelAndKey(sectionModel, "formulaDecimals");

      // The assert states the precondition that a DOM root is open. Its enum root feeds both the
      // enum chooser and the variable chooser.
      AbstractDOMRootNode root = uiContext.getCurrentDOMSection().getCurrentDOMRoot();
      assert root != null;
      enumField = new EnumSelectionField(root.getChildByClassType(EnumRootElement.class), sectionModel);
      // Navigates only when an enum is chosen; updateEnumLinkVisibility also hides the link while
      // keySelectionFromEnum is null.
      enumLink.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          EnumElement enumElement = (EnumElement) model.get("keySelectionFromEnum");
          if (enumElement != null) {
            uiContext.navigateTo(new DOMNavigationPoint(enumElement.getElementID(), uiContext));
          }
        }
      });

      // Sets the initial visibility from the current model values; the listeners below keep it up
      // to date afterwards.
      updateVisibility();
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener("formulaResultType",
                                                                       new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          updateVisibility();
        }
      });
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keySelectionFromEnum",
                                                                       new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          updateEnumLinkVisibility();
        }
      });
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyCustomSymbol",
                                                                       new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          // no reaction to symbol changes
        }
      });

      // Rows 0 to 2 pair a caption with a field. Row 3 puts the enum caption, chooser and link
      // side by side in one flow panel spanning columns 1 and 2, with column 0 left empty. Row 4
      // holds the formula panel across columns 0 and 1.
      layout.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Symbol:")), FormAlignment.LABEL_WEST);
      layout.add(1, 0, symbolChooser);

      layout.add(0, 1, LNLabel.createCaption((Data) UIText.DE("Datentyp:")), FormAlignment.LABEL_WEST);
      layout.add(1, 1, resultTypeField);

      layout.add(0, 2, decimalsLabel, FormAlignment.LABEL_WEST);
      layout.add(1, 2, decimalsField);

      InnerFormPanel enumFlowLayoutPanel = new InnerFormPanel();
      HorizontalFormFlowLayout enumFlowLayout = HorizontalFormFlowLayout.createEmbeddedDefault(enumFlowLayoutPanel);
      enumFlowLayout.addColumn(enumLabel);
      enumFlowLayout.addColumn(enumField);
      enumFlowLayout.addColumn(enumLink);
      layout.add(1, 3, 2, 1, enumFlowLayoutPanel);

      // The variable chooser gets the model's dimension element as its reference element and the
      // enum root. FormulaVariableValidator checks each pick.
      DimensionElement referenceElement = (DimensionElement) sectionModel.get("dimensionElement");
      FormulaVariableTreeSelectionField variableSelectionField =
          new FormulaVariableTreeSelectionField(true, null, new FormulaVariableValidator(),
                                                referenceElement, root.getChildByClassType(EnumRootElement.class));

      layout.add(0, 4, 2, 1, new FormulaPanel(uiContext, sectionModel, UIText.DE("Formel:"),
                                              "keyFormula", "keyVariableHolder", mode,
                                              variableSelectionField));

      // The scroll pane fills the tab and takes spare rows and columns.
      add(0, 0, scrollPane, FormAlignment.BOTH_FILL);
      getFormLayout().addRowToFillIfSpaceAvailable(scrollPane);
      getFormLayout().addColumnToFillIfSpaceAvailable(scrollPane);
    }

    /**
     * Each of the three steps reads the result type from the model itself and sets only its own
     * components, so their order doesn't matter.
     */
    private void updateVisibility() {
      updateDecimalsVisibility();
      updateEnumSelectionVisibility();
      updateEnumLinkVisibility();
    }

    /**
     * Example: DECIMAL_NUMBER or PERCENT shows caption and field; SINGLE_CHOICE, any other type or
     * null hides both.
     */
    private void updateDecimalsVisibility() {
      DataType resultType = (DataType) model.get("formulaResultType");
      if ((resultType == DataType.DECIMAL_NUMBER) || (resultType == DataType.PERCENT)) {
        decimalsLabel.setVisible(true);
        decimalsField.setVisible(true);
      }
      else {
        decimalsLabel.setVisible(false);
        decimalsField.setVisible(false);
      }
    }

    /**
     * Apart from hiding it, setUsable(false) also disables the enum chooser for any type other
     * than SINGLE_CHOICE, including null.
     */
    private void updateEnumSelectionVisibility() {
      DataType resultType = (DataType) model.get("formulaResultType");
      boolean selectEnum = resultType == DataType.SINGLE_CHOICE;

      enumLabel.setVisible(selectEnum);
      enumField.setVisible(selectEnum);
      enumField.setUsable(selectEnum);
    }

    /**
     * The link needs both a single-choice result type and a chosen enum. Example: SINGLE_CHOICE
     * with keySelectionFromEnum null keeps it hidden.
     */
    private void updateEnumLinkVisibility() {
      DataType resultType = (DataType) model.get("formulaResultType");
      if (resultType == DataType.SINGLE_CHOICE && model.get("keySelectionFromEnum") != null) {
        enumLink.setVisible(true);
      }
      else {
        enumLink.setVisible(false);
      }
    }
  }

  /**
   * Runs two checks in order: the pick is not the current node, then the pick is a folder or
   * selectable list element. The first failing check throws a SelectionException with its message.
   */
  private class FormulaVariableValidator extends DOMTreeSelectionField.AbstractValidator {

    @Override
    public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {
      // Only the last path component is checked; the rest of the path isn't inspected.
      Object selection = path.getTreePath().getLastPathComponent();
      checkCurrentElementIsNotSourceForVariable(selection);
      checkSelectionIsFolderOrSelectableListElement(selection);
    }

    private void checkSelectionIsFolderOrSelectableListElement(Object selection) throws SelectionException {
      if (selection instanceof DimensionElementFolderElement || selection instanceof SelectableListElement) {
        // OK
      } else {
        throwLoggedValidationException((Data) UIText.DE("Bitte wählen Sie ein Dimensionselement, eine Formel, eine Aufzählung oder einen Ordner!"));
      }
    }

    private void checkCurrentElementIsNotSourceForVariable(Object selection) throws SelectionException {
      // Compares with equals against the current node of the enclosing section's model, so an
      // equal but distinct object is also rejected.
      if (FormulaDimensionElementElementDPSection.this.getDPSectionModel().getCurrentNode().equals(selection)) {
        throwLoggedValidationException((Data) UIText.DE("Das aktuelle Element kann nicht als Bezug für eine Variable dienen!"));
      }
    }

    /**
     * Always throws a SelectionException carrying the message and does nothing else.
     */
    private void throwLoggedValidationException(Data message) throws SelectionException {
      throw new SelectionException(message);
    }
  }

  /**
   * Tree chooser over the enum root. Its selection is kept in step with keySelectionFromEnum in
   * both directions, and only an empty selection or an EnumElement is accepted.
   */
  private final static class EnumSelectionField extends TreeSelectionField {

    private static final long serialVersionUID = -6208634556960398293L;

    DOMTreeTableModel treeModel;
    EnumSelectionFieldModel selectionModel;

    private EnumSelectionField(EnumRootElement enumRootNode, PanelModel panelModel) {
      treeModel = new EnumTreeTableModel(enumRootNode);
      selectionModel = new EnumSelectionFieldModel();
      selectionModel.add(treeModel, treeModel, new NodeFormatModel(), null, UIText.NIL, Symbol.NIL);
      setTreeSelectionFieldModel(selectionModel);

      setPopupSizeController(new DefaultPopupSizeController());
      setRenderer(new DefaultDomNodeTreeCellRenderer());

      // Activated before bindSelection sets the initial selection. The tab's kill deactivates it
      // again.
      activate();

      bindSelection(panelModel);
    }

    private void bindSelection(PanelModel panelModel) {
      TreeSelectionFieldModel fieldModel = getTreeSelectionFieldModel();

      // The initial selection is the model's current value turned into a tree path.
      fieldModel.setSelection(fieldModel.toTreePath(panelModel.get("keySelectionFromEnum")));
      // Field to model: a new selection writes its last path component, and a selection without a
      // tree path writes null.
      fieldModel.addSelectionListener((oldSelection, newSelection) -> {
        TreePath treePath = newSelection.getTreePath();
        if (treePath != null) {
          panelModel.set("keySelectionFromEnum", treePath.getLastPathComponent());
        } else {
          panelModel.set("keySelectionFromEnum", null);
        }
      });
      // Model to field: any change of the key, including one written by the listener above, resets
      // the field's selection to the new value's path.
      panelModel.getPropertyChangeFacade().addPropertyChangeListener("keySelectionFromEnum",
                                                                     new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
          fieldModel.setSelection(fieldModel.toTreePath(evt.getNewValue()));
        }
      });
    }

    /**
     * Tree model which shows the enum root's children flattened, leaving out dimension references and folders
     * without selectable enums.
     */
    private static final class EnumTreeTableModel extends DOMTreeTableModel {

      public EnumTreeTableModel(AbstractDOMNode abstractDOMNode) {
        super(abstractDOMNode);
      }

      /**
       * Only the enum root's children are replaced by the filtered list, which is rebuilt on every
       * call. Any other parent uses the superclass.
       */
      @Override
      public Object getChild(Object parent, int index) {
        if (parent instanceof EnumRootElement) {
          List<AbstractDOMNode> selectableChildren = ((EnumRootElement) parent).getChildren();
          return flattenChildren(selectableChildren).get(index);
        }

        return super.getChild(parent, index);
      }

      /**
       * Counts the same filtered list that getChild indexes, so count and index stay consistent.
       */
      @Override
      public int getChildCount(Object parent) {
        if (parent instanceof EnumRootElement) {
          return flattenChildren(((EnumRootElement) parent).getChildren()).size();
        }

        return super.getChildCount(parent);
      }

      /**
       * A child left out of the filtered list gives -1, as List.indexOf returns.
       */
      @Override
      public int getIndexOfChild(Object parent, Object child) {
        if (parent instanceof EnumRootElement) {
          List<AbstractDOMNode> children = ((EnumRootElement) parent).getChildren();

          return flattenChildren(children).indexOf((AbstractDOMNode) child);
        }

        return super.getIndexOfChild(parent, child);
      }

      @NotNull
      private List<AbstractDOMNode> flattenChildren(List<AbstractDOMNode> children) {
        List<AbstractDOMNode> result = new ArrayList<>();

        for (AbstractDOMNode child : children) {
          addSelectableNode(result, child);
        }

        return result;
      }

      /**
       * A folder is kept only if it has children and, somewhere below it, an enum that isn't a
       * dimension reference. Any other node is cast to EnumElement and kept unless it is a
       * dimension reference.
       */
      private void addSelectableNode(List<AbstractDOMNode> result, AbstractDOMNode node) {
        if (node instanceof EnumFolderElement) {
          EnumFolderElement folder = (EnumFolderElement) node;

          if (!folder.getChildren().isEmpty() && hasSelectableElement(folder)) {
            result.add(folder);
          }
        } else {
          EnumElement enumElement = (EnumElement) node;
          if (enumElement.isDimensionReference()) {
            return;
          }

          result.add(node);
        }
      }

      /**
       * Breadth-first search starting at the folder. Dimension references are skipped without
       * queuing their children, other non-enum nodes have their children queued, and the first
       * other EnumElement ends the search with true. Example: folder → [ref R, subfolder → [enum
       * C]]: R is skipped, the subfolder's children are queued, and C returns true.
       */
      private boolean hasSelectableElement(EnumFolderElement folder) {
        Queue<AbstractDOMNode> queue = new ArrayDeque<>();
        queue.add(folder);

        while (!queue.isEmpty()) {
          AbstractDOMNode abstractDOMNode = queue.remove();

          if (abstractDOMNode instanceof EnumElement) {
            EnumElement enumElement = (EnumElement) abstractDOMNode;
        
            if (enumElement.isDimensionReference()) {
              continue;
            }
        
            return true;
          }

          queue.addAll(abstractDOMNode.getChildren());
        }

        return false;
      }
    }

    /**
     * An empty selection passes, so the enum choice can be cleared. A non-empty selection without
     * a tree path, or one ending in anything but an EnumElement such as a folder, throws a
     * SelectionException.
     */
    private static final class EnumSelectionFieldModel extends DefaultTreeSelectionFieldModel {

      public EnumSelectionFieldModel() {
        setSelectionValidator(selection -> {
          if (selection.isEmpty()) {
            return;
          }

          if (selection.getTreePath() == null || !(selection.getTreePath().getLastPathComponent() instanceof EnumElement)) {
            throw new SelectionException((Data) UIText.DE("Bitte wählen Sie eine Aufzählung aus!"));
          }
        });
      }
    }
  }

  private static final long serialVersionUID = 5001336577825601491L;

  /**
   * selectedSymbol and mode go to whichever tab is built; options go only to the superclass.
   */
  public FormulaDimensionElementElementDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel,
                                                 @Nullable List<DisplayComponents> displayComponents,
                                                 DOMGUIController.Mode mode,
                                                 Symbol selectedSymbol, DOMGUIController.Options... options) {
    super(uiContext, sectionModel, displayComponents,
          HelpID.create("ReportBookDesigner.DimensionFormula"), mode, options);

    // Detail panel mode gets the full formula tab; every other mode gets only a symbol tab. The
    // formula tab sets the visibility of its enum fields itself when it is built.
    if (mode.isDPSection()) {
      insertTab(0, new FormulaConfigurationTab(uiContext, sectionModel, selectedSymbol, mode));
    } else {
      insertTab(0, new SimpleSymbolConfigurationTab(uiContext, sectionModel, mode, null, selectedSymbol));
    }
  }

}
