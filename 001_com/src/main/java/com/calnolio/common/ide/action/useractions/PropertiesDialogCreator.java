/*
 * Builds and shows an OK/Cancel dialog that edits a node's name, symbol, formatting resource and,
 * where the node allows it, its visibility. showDialog creates the creator, whose constructor
 * fills an IDENodePanelModel from the node and binds widgets to the model keys "symbol",
 * "resourceID" and "visibility", while the name lives in a separate DataField. On commit the name
 * is validated first; a changed name and the three model keys are then passed to one action
 * collector and executed together before the dialog closes. Every widget's usability follows the
 * node's writability, and the name field also requires the node to be conditionally editable.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.interfaces.ConditionallyEditableNode;
import com.calnolio.common.ide.perspective.IDEMetaDataPerspective;
import com.calnolio.common.ide.sections.IDENodePanelModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.RowFormatChooser;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.ui_x.dialog.DialogBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the properties dialog for all instances.
 */
public final class PropertiesDialogCreator {
  /**
   * Built once and handed to DialogBuilder as the whole dialog content, so every row added in
   * buildLayout appears in the dialog.
   */
  private final FormPanel form = new FormPanel(true);

  private final AbstractIDENode node;
  private final IDENodePanelModel nodePanelModel;
  /**
   * Kept as a field rather than a local because commitChanges reads its value and resolveUsability
   * picks it out by identity.
   */
  private final DataField nameField;
  private final IDEContext context;

  /**
   * Creates and shows the properties dialog of the current node. If
   * the dialog gets commited all changes get written back to that node.
   */
  public static void showDialog(@NotNull IDEContext context, @NotNull IDENode node) {
    // Precondition: the node must be an AbstractIDENode, otherwise the cast throws
    // ClassCastException before any dialog appears.
    AbstractIDENode abstractNode = (AbstractIDENode) node;
    PropertiesDialogCreator dialogCreator = new PropertiesDialogCreator(context, abstractNode);

    // commitChanges receives the dialog's close callback and runs it only after a valid name, so
    // an invalid name leaves the dialog open with the user's input intact.
    DialogBuilder.forOKCancel(context).owner(context).content(dialogCreator.form).title(UIText.DE("Eigenschaften"))
        .onCommit(dialogCreator::commitChanges).create().show();
  }

  private PropertiesDialogCreator(@NotNull IDEContext context, @NotNull AbstractIDENode node) {
    this.context = context;
    this.node = node;
    // Created before buildLayout, because buildLayout fills this model and binds the widgets to
    // it.
    nodePanelModel = new IDENodePanelModel(context, node);
    // Typed as Identifier, so the field edits the name with that data type's rules rather than as
    // free text.
    nameField = new DataField(context, UserDefinedDataType.valueOf(Identifier.TYPE));
    buildLayout();
  }

  private void buildLayout() {
    final PanelDataField symbolField = new PanelDataField(this.context, UserDefinedDataType.valueOf(Symbol.TYPE));
    final RowFormatChooser formatField = new RowFormatChooser();

    final ListSelectionField visibilityField = new ListSelectionField();

    // Filling the three keys before the widgets are bound lets them start with the node's current
    // values.
    nodePanelModel.fill("symbol");
    nodePanelModel.fill("resourceID");
    nodePanelModel.fill("visibility");

    symbolField.setModelAndKey(nodePanelModel, "symbol");
    formatField.initSelectionField(nodePanelModel, "resourceID");

    // Seeded from the model's "name" value; commitChanges compares against that same value to
    // decide whether a rename action is needed.
    nameField.setData(nodePanelModel.<Data>getData("name"));

    // Column 0 holds captions and column 1 the editors, one property per row from row 0 down to
    // row 4.
    getForm().add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")));
    getForm().add(1, 0, LNLabel.createMessageLabel(IDENodeMetaInfo.getNodeMetaInfo(node).getNodeTypeName()));

    getForm().add(0, 1, LNLabel.createCaption(UIText.DE("Bezeichner:")));
    getForm().add(1, 1, nameField, FormAlignment.NORTH_FILL);

    getForm().add(0, 2, LNLabel.createCaption(UIText.DE("Symbol:")));
    getForm().add(1, 2, symbolField);

    getForm().add(0, 3, LNLabel.createCaption(UIText.DE("Formatierung:")));
    getForm().add(1, 3, formatField);
    
    // The visibility row appears only when the node allows the change; commitChanges still passes
    // "visibility" to the collector either way.
    if (this.node.isVisibilityChangeable()) {
    	PanelComboBoxModel<Visibility> visibilityModel = new PanelComboBoxModel<>(nodePanelModel, "visibility");
    	visibilityModel.setItemList(Visibility.values());
      
    	visibilityField.setModel(visibilityModel);
    	visibilityField.activate();

    	getForm().add(0, 4, LNLabel.createCaption(UIText.DE("Sichtbarkeit:")));
    	getForm().add(1, 4, visibilityField);
    }

    // Lets the editor column take any spare width when the dialog is wider than its content.
    getForm().addColToFillIfSpaceAvailable(1);

    // Applies resolveUsability to the form's components, using the node's writability as the
    // panel-wide enabled flag.
    LNSwingUtilities.updateUsability(getForm(), this::resolveUsability, this.node.isWritable(this.context));
  }

  private FormPanel getForm() {
    return this.form;
  }

  /**
   * For a writable node that is not conditionally editable, the name field gets false and every
   * other component gets true; for a read-only node all get false.
   */
  private boolean resolveUsability(Usable component, boolean isPanelEnabled) {
    boolean r;
    if (component == this.nameField) {
      IDENode n = this.node;
      r = isPanelEnabled && ConditionallyEditableNode.isEditable(n);
    } else {
      r = isPanelEnabled;
    }
    return r;
  }

  private void commitChanges(Runnable closeDialog) {
    Data newName = this.nameField.getData();
    // An invalid name returns before anything is collected, so no property of the node is written
    // and the dialog stays open.
    if (!isNameValid(newName)) {
      return;
    }
    IDENodePanelModel.ActionCollector actionCollector = nodePanelModel.collect();

    // A rename action is added only when the name really differs, so an unchanged name produces no
    // property change.
    if (!this.nodePanelModel.<Data>getData("name").equals(newName)) {
      actionCollector.add(new PropertyChangeAction(this.context, this.node, "name", newName));
    }

    actionCollector.add("symbol");
    actionCollector.add("resourceID");
    actionCollector.add("visibility");

    // All collected changes run in one execute call, and only after it does the dialog close.
    actionCollector.execute();

    closeDialog.run();
  }

  private boolean isNameValid(Data name) {
    // Uses the dialog's title as context for validation; this needs the form to already sit inside
    // a dialog, which holds whenever commit is triggered from the shown dialog.
    return IDEMetaDataPerspective.validateName(
        this.form, LNSwingUtilities.getXDialogAncestor(this.form).getTitleData(), name);
  }
}
