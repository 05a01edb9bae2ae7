/*
 * Builds and shows an OK-only dialog holding a tree table for one RQL schema node. The table is
 * backed by a UriPathController and formatted by NamespaceTreeFormatModel, and a print button sits
 * next to it. The dialog content is built completely in the constructor, before show hands the
 * panel to the dialog builder.
 */
package com.calnolio.common.ide.sections.rest.schema;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.schema.RQLSchemaNode;
import com.calnolio.lisa.util.print.DefaultLNTreeTablePrintHandler;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import java.awt.Color;

import ln.base_data.i18n.UIText;
import ln.ui_data.ColorStore;
import ln.ui_x.dialog.DialogBuilder;

/**
 * Dialog showing the URI path view of a schema node.
 */
class UriPathView {

    /**
     * Used both as the dialog title and as the title given to the print handler.
     */
    private static final UIText TITLE = UIText.DE("URI-Pfad-Ansicht");

    private final IDEContext context;
    private final RQLSchemaNode schemaNode;
    private final LNPanel panel = new LNPanel();

    /**
     * Only entry point, since the constructor is private. The cancel button is hidden, so OK is
     * the only button.
     */
    static void show(IDEContext context, RQLSchemaNode schemaElement) {
        UriPathView pathView = new UriPathView(context, schemaElement);

        DialogBuilder.forOKCancel(context)
            .owner(context.getXWindow())
            .content(pathView.panel)
            .title(TITLE)
            .cancelButtonHidden()
            .create()
            .show();
    }

    private UriPathView(IDEContext context, RQLSchemaNode schemaNode) {
        this.context = context;
        this.schemaNode = schemaNode;
        // Runs in the constructor so the panel is fully built before show passes it to the dialog.
        buildContent();
    }

    private void buildContent() {
        panel.setBackground(new Color(ColorStore.ALICE_BLUE.getRGB()));

        final UriPathController uriPathController = new UriPathController(context, schemaNode);
        // The same UriPathController instance is passed as both the first and third constructor
        // argument, while the shared namespace tree format model handles formatting.
        final LNTreeTable table = new LNTreeTable(uriPathController, new NamespaceTreeFormatModel(context),
            uriPathController);
        // Every node is expanded before display, so the whole tree is visible without clicking.
        table.expandAll();

        // The handler is passed twice to the print-button factory, filling both of the parameters
        // that take it.
        final DefaultLNTreeTablePrintHandler printHandler = new DefaultLNTreeTablePrintHandler(table, TITLE);
        LNButton printButton = LNButtonFactory.createPrintSectionButton(context.getUiContainer().getUIContext(),
            printHandler, printHandler, false);

        FormPanel formPanel = new FormPanel(true);
        // The form panel is added as a crunchable and fillable row, so it can shrink with the
        // dialog and also fill spare space.
        VerticalFormFlowLayout.createDefault(panel)
            .addCrunchableAndFillableRow(formPanel, 0);

        FormLayout formLayout = formPanel.getFormLayout();
        formLayout.add(0, 0, table);
        // The print button is placed at position (1, 0), next to the table at (0, 0), and aligned
        // north so it stays at the top.
        formLayout.add(1, 0, printButton, FormAlignment.NORTH);
    }
}
