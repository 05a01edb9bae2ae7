package com.calnolio.common.ide.sections.rest.schema;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceHolder;
import com.calnolio.common.ide.nodes.rest.schema.RQLSchemaNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Form panel containing a treeTable which shows the resource structure and the hyperlink for the UriPathView.
 */
class NamespaceFormPanel extends InnerFormPanel {

    /**
     * The parent IDE context.
     */
    private final IDEContext context;

    /**
     * The parent section model.
     */
    private final IDEDPSectionModel model;

    /**
     * The treeTable which displays the rql schema structure.
     */
    private LNTreeTable treeTable;

    /**
     * The link to generate the UriPathView, which is only visible for rql schema nodes.
     */
    private LNHyperlink generateLink = new LNHyperlink((Data) UIText.DE("URI-Pfad-Ansicht generieren"));

    /**
     * Creates a new instance.
     * @param context the parent IDE context.
     * @param model   the parent section model
     */
    NamespaceFormPanel(IDEContext context, IDEDPSectionModel model){
        this.model = model;
        this.context = context;

        this.initTreeTable();
        this.initLayout();
    }

    /**
     * Creates the treeTable which displays the rql schema structure.
     */
    private void initTreeTable(){
        // The current node of the section must be a NamespaceHolder, or this cast throws.
        NamespaceHolder namespaceHolder = (NamespaceHolder) this.model.getCurrentNode();
        NamespaceTreeModel treeModel = new NamespaceTreeModel(this.context, namespaceHolder);
        treeModel.setUserInteractionController(new NamespaceTreeController(context, namespaceHolder, model.getCurrentNode()));
        this.treeTable = new LNTreeTable(treeModel, new NamespaceStructureFormatModel(context), treeModel);
        this.treeTable.setAddCPMenuItems(false);

        // When the holder node property changes, the whole tree is rebuilt rather than updated per
        // node.
        this.model.getPropertyChangeFacade().addPropertyChangeListener("propertyNamespaceHolderNode", event -> treeModel.fireTreeTableTotalReset());
    }

    /**
     * Adds the treeTable and the generateLink to the formPanel.
     */
    private void initLayout(){
        IDENode node = this.model.getCurrentNode();
        // Visibility is fixed at construction from the node current at that time and is not
        // recomputed later.
        boolean visible = (node instanceof RQLSchemaNode);

        this.generateLink.setVisible(visible);
        this.generateLink.addActionListener(e -> {
            // Guards the cast below, so a click cannot reach UriPathView for a node that is not an
            // RQLSchemaNode.
            if (visible) {
                UriPathView.show(this.context, (RQLSchemaNode) node);
            }
        });

        FormLayout layout = FormLayout.createEmbeddedDefault(this);
        layout.add(0, 0, this.treeTable);
        // Row 1 holds the link beneath the table, aligned to the top left.
        layout.add(1, 0, this.generateLink, FormAlignment.NORTHWEST);
    }

}
