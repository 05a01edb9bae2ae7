/*
 * Shows and edits the current node's type, identifier, symbol, row format, visibility and UUID.
 * The constructor builds the form and ties the UUID row's visibility to the user mode.
 * initIDEPerspective must run before refresh or any node switch, because it creates the
 * NodePropertyModel and binds each field to it by key. On each node switch, pending edits are
 * committed, the change listener moves from the old node to the new one, the model is pointed at
 * the new node and all fields read their values again. Edits reach NodePropertyModel.set, which
 * applies them as a PropertyChangeAction through the context's action handler.
 */
package com.calnolio.common.ide.perspective;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.interfaces.ConditionallyEditableNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.usermode.UserMode;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.util.clipboard.StringClipboardContent;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.RowFormatChooser;
import com.calnolio.lisa.widgets.SuppliedTextLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.Util;
import ln.ui_x.XComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Perspective that shows user-editable meta-data of the current node in a simple form.
 */
public class IDEMetaDataPerspective extends FormPanel implements IDEPerspective {

	//
	// fields
	//

    private final InnerFormPanel detailForm;
    /**
     * Shares cell 0,0 with the scrolled detail form, and the code keeps exactly one of the two
     * visible depending on whether a node is current.
     */
    private final InnerFormPanel emptyPanel;

    private final SuppliedTextLabel typeLabel;
    private final LNLabel visibilityCaption;
    private final PanelDataField nameField;
    /**
     * Registered only on the current node, so the name field's editability follows changes to that
     * node.
     */
    private final IDENodeListener nodeListener;
    private final PanelDataField symbolField;
    private final RowFormatChooser formatChooser;
    private final PanelComboBoxModel visibilityModel;
    private final ListSelectionField visibilityField;
    private final LNLabel uuidCaption;
    private final PanelDataField uuidField;
    private final LNButton copyButton;
    private final InnerFormPanel uuidRow;

    private final IDEContext context;
    /**
     * Stays null until initIDEPerspective, and both refresh and onNodeSwitched dereference it.
     */
    private NodePropertyModel model;

    /** Creates a new meta-data perspective. */
    public IDEMetaDataPerspective(IDEContext context) {
        super(true);

        detailForm = new InnerFormPanel();
        emptyPanel = new InnerFormPanel();

        visibilityCaption = LNLabel.createCaption(UIText.DE("Sichtbarkeit:"));
        nodeListener = new NodeChangeListener();
        formatChooser = new RowFormatChooser();
        visibilityModel = new PanelComboBoxModel();
        visibilityField = new ListSelectionField();
        uuidCaption = LNLabel.createCaption(UIText.DE("UUID:"));
        copyButton = LNButton.createToolbarButton(Text.NIL, Symbol.COPY_16, UIText.DE("In die Zwischenablage kopieren"));

        nameField = new PanelDataField(context, UserDefinedDataType.valueOf(Identifier.TYPE));
        // Only a NIL value is rejected; it brings up an error dialog and the validator returns
        // false.
        nameField.setDataValidator(data -> validateName(this, getPerspectiveTitle(), data));
        symbolField = new PanelDataField(context, UserDefinedDataType.valueOf(Symbol.TYPE));
        uuidField = new PanelDataField(context, UserDefinedDataType.valueOf(UUID.TYPE));
        uuidRow = InnerFormPanel.createWithHorizontalEmbeddedDefault(uuidField, copyButton);

        this.context = context;
        // The supplier reads the current node each time the label updates and returns NIL when no
        // node is selected; onNodeSwitched triggers the update.
        typeLabel = SuppliedTextLabel.createMessageLabel(() -> {
            IDENode node = (IDENode) context.getIDEPanel().propCurrentNode().get();
            if (node == null) {
                return UIText.NIL;
            }
            return IDENodeMetaInfo.getNodeMetaInfo(node).getNodeTypeName();
        });
        buildLayout();

		// The listener also runs once right away, so the UUID row is hidden from the start unless
		// the mode is EXPERT or GLOBAL, and it then follows later mode changes.
		context.getUserDefinedConfigurationManager().addAndExecuteUserModeChangeListener((oldMode, newMode) -> {
			setUuidRowVisible(newMode == UserMode.EXPERT || newMode == UserMode.GLOBAL);
		});
    }

    public void initIDEPerspective(IDEContext context) {
        model = new NodePropertyModel(context);
        ObjectProperty<IDENode> propCurrentNode = context.getIDEPanel().propCurrentNode();
        IDENode initialNode = propCurrentNode.get();
        model.setIdeNode((AbstractIDENode) initialNode);

        // Sets the same visibility pair that onNodeSwitched maintains, here for the node that is
        // current at setup.
        detailForm.setVisible(initialNode != null);
        emptyPanel.setVisible(initialNode == null);

        propCurrentNode.addChangeListener(
                (observable, oldValue, newValue)
                -> onNodeSwitched((AbstractIDENode) oldValue, (AbstractIDENode) newValue)
        );

        nameField.setModelAndKey(model, "name");
        // Applied to the initial node here because the node listener is only registered on nodes
        // that come through onNodeSwitched.
        updateNameEditable(initialNode);
        symbolField.setModelAndKey(model, "symbol");
        formatChooser.initSelectionField(model, "resourceID");
        visibilityModel.setModelAndKey(model, "visibility");
        visibilityField.activate();
        uuidField.setModelAndKey(model, "elementID");
        // Copies the UUID as a string, formatted with the locale's data format context.
        copyButton.addActionListener(event -> new StringClipboardContent(uuidField.getData().format(BaseLocaleManager.getDataFormatContext()).stringValue()).toClipboard());
    }

    public void refresh() {
        // Announces each key bound in initIDEPerspective so that its field reads the value again
        // from the model's current node.
        model.firePropertyChange("name");
        model.firePropertyChange("symbol");
        model.firePropertyChange("resourceID");
        model.firePropertyChange("visibility");
        model.firePropertyChange("elementID");
    }

    public String getShowActionID() {
        return "SHOW_META_DATA";
    }

    public LNPanel getComponent() {
        return this;
    }

    @NotNull
    public Data getPerspectiveTitle() {
        return UIText.DE("Metadaten");
    }

    public IDEContext getUIContext() {
        return context;
    }
    
	private void setUuidRowVisible(boolean visible) {
		uuidCaption.setVisible(visible);
		uuidRow.setVisible(visible);
	}

    /**
     * Identifiers are only checked for NIL here; the error dialog belongs to the active page's
     * window, or to none if that window is null.
     */
    public static boolean validateName(XComponent activePage, @NotNull Data title, @NotNull Data data) {
        if (data.isNIL()) {
            LNOptionPane.showErrorMessage(activePage.getXWindowOrNull(), title,
                    UITextBlock.DE("Bitte geben Sie einen gültigen Bezeichner an!\n" +
                    "Bezeichner dürfen aus Buchstaben, Ziffern und Unterstrichen bestehen und müssen mit einem Buchstaben oder einem Unterstrich beginnen."));
            return false;
        }
        return true;
    }

    /** Called when another node is selected via the explorer. */
    private void onNodeSwitched(AbstractIDENode oldNode, AbstractIDENode newNode) {
        // Committing before the model is pointed at the new node makes an unfinished edit go to
        // the old node; the commit is skipped while the form is not on screen.
        if (detailForm.isShowing()) {
            LNSwingUtilities.commitChanges(detailForm);
        }

        detailForm.setVisible(newNode != null);
        emptyPanel.setVisible(newNode == null);

        // Moves the listener so that only the current node's changes update the name field's
        // editability.
        if (oldNode != null) {
            oldNode.deregisterIDENodeListener(nodeListener);
        }
        model.setIdeNode(newNode);
        if (newNode != null) {
            newNode.registerIDENodeListener(nodeListener);
            typeLabel.updateLabel();

            updateNameEditable(newNode);
            visibilityCaption.setVisible(newNode.isVisibilityChangeable());
            visibilityField.setVisible(newNode.isVisibilityChangeable());

            // Runs after setIdeNode, so the fields show the new node's values.
            refresh();

            boolean writable = newNode.isWritable(context);
            // The UUID field is always unusable. The name field must be writable and also already
            // usable according to updateNameEditable. Every other component follows the node's
            // writability. For example, a writable node whose name is not editable gets an
            // editable symbol field and a locked name field.
            LNSwingUtilities.updateUsability(detailForm, (usable, writableSpec) -> {
                if (usable == uuidField) {
                    return false;
                }
                if (usable.equals(nameField)) {
                    return usable.isUsable() && writableSpec;
                }
                return writableSpec;
            }, writable);
        }
    }

    /** Builds the UI layout. */
    private void buildLayout() {
        visibilityModel.setItemList(Visibility.values());
        visibilityField.setModel(visibilityModel);

        FormLayout detailLayout = FormLayout.createEmbeddedDefault(detailForm);
        detailLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")), FormAlignment.LABEL_WEST);
        detailLayout.add(1, 0, typeLabel);
        detailLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Bezeichner:")), FormAlignment.LABEL_WEST);
        detailLayout.add(1, 1, nameField, FormAlignment.HORIZONTAL_FILL);
        detailLayout.add(0, 2, LNLabel.createCaption(UIText.DE("Symbol:")), FormAlignment.LABEL_WEST);
        detailLayout.add(1, 2, symbolField);
        detailLayout.add(0, 3, LNLabel.createCaption(UIText.DE("Formatierung:")), FormAlignment.LABEL_WEST);
        detailLayout.add(1, 3, formatChooser);
        detailLayout.add(0, 4, visibilityCaption, FormAlignment.LABEL_WEST);
        detailLayout.add(1, 4, visibilityField);
        detailLayout.add(0, 5, uuidCaption);
        detailLayout.add(1, 5, uuidRow);
        detailLayout.addColumnToFillIfSpaceAvailable(1);
        detailLayout.setRowToCrunchIfNecessary(1, 40);

        FormLayout emptyLayout = FormLayout.createEmbeddedDefault(emptyPanel);
        emptyLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Keine Details verfügbar")), FormAlignment.CENTER);
        emptyLayout.addColumnToFillIfSpaceAvailable(0);
        emptyLayout.addRowToFillIfSpaceAvailable(0);

        // Both panels sit in the same cell, and their visibility decides which one shows.
        add(0, 0, LNScrollPane.createForInnerFormPanel(detailForm), FormAlignment.BOTH_FILL);
        add(0, 0, emptyPanel, FormAlignment.BOTH_FILL);
        addColToFillIfSpaceAvailable(0);
        addRowToFillIfSpaceAvailable(0);

        // set initial visibility
        detailForm.setVisible(false);
        // Shows the empty panel until initIDEPerspective knows the current node.
        emptyPanel.setVisible(true);
    }

    private void updateNameEditable(IDENode node) {
        nameField.setUsable(ConditionallyEditableNode.isEditable(node));
    }

    /**
     * Built-in property model for viewing and editing a node's properties.
     */
    private static class NodePropertyModel extends AbstractPanelModel {

    	private final IDEContext context;
        private AbstractIDENode node;

        public NodePropertyModel(IDEContext context) {
            this.context = context;
        }

        public void set(String key, @Nullable Object value) {
            // do not accept changes to UUID
            if ("elementID".equals(key)) {
                return;
            }

            Object oldValue = get(key);
            // When there is no node or the value is unchanged, no action is executed. After a
            // change, the property event makes bound fields read back the value the action
            // applied.
            if (node != null && !Util.equals(oldValue, value)) {
                // change the property through a change action
            	context.getActionHandler().executeAction(context, new PropertyChangeAction(context, node, key, value));
                firePropertyChange(key);
            }
        }

        public Object get(String key) {
            // With no node, the name, symbol and UUID fields get NIL defaults; resourceID,
            // visibility and any other key return null.
            if (node == null) {
                // return empty values
                switch (key) {
                    case "name":
                        return Name.NIL;
                    case "symbol":
                        return Symbol.NIL;
                    case "elementID":
                        return UUID.NIL;
                    default:
                        return null;
                }
            }
            // The key is resolved to its property change operation, which reads the value from the
            // node.
            return IDENodeEditController.getPropertyChangeOperation(key).getValue(context, node);
        }

        /** Sets the node on which this model operates. */
        public void setIdeNode(AbstractIDENode node) {
            this.node = node;
        }
    }

    /**
     * Node listener that updates the editability of the name field when a node changes.
     */
    private class NodeChangeListener implements IDENodeListener {

        /**
         * Accepts every node type, since the perspective registers this listener on whatever node
         * is current.
         */
        public NodeClassSet getSupportedNodeClasses() {
            return NodeClassSet.of(IDENode.class);
        }

        public void nodeKilled(IDEContext context, IDENodeKillContext killRef) {
            // no change required
        }

        public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyRef) {
            // no change required
        }

        public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
            // Any property change on the node rechecks whether its name may be edited.
            updateNameEditable(node);
        }
    }
}
