/*
 * Adds an "Aktion:" row holding a hyperlink that, when clicked, reads IDE nodes from the clipboard
 * and appends them to the given list editor's model. Only nodes the model accepts as a master
 * column value are inserted, in clipboard order; afterwards the selection moves to the last row in
 * the focused cell's column. The list editor is passed in from outside, so the row acts on an
 * editor it does not build.
 */
package com.calnolio.common.ide.sections.rows.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDENodeClipboardContent;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;
import com.calnolio.lisa.widgets.table.LNTableCell;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Row builder that provides an action link to insert variables into a {@link ListEditor}. When the action link is
 * clicked, the clipboard nodes are inserted into the underlying {@link ListEditorModel}.
 */
public class InsertNodeActionRowBuilder implements RowBuilder {

    private final ListEditor listEditor;
    private final Data label;

    public InsertNodeActionRowBuilder(ListEditor listEditor) {
        this.listEditor = listEditor;
        this.label = UIText.DE("Variablen aus Zwischenablage einfügen");
    }

    public InsertNodeActionRowBuilder(ListEditor listEditor, @NotNull Data label) {
        this.listEditor = listEditor;
        this.label = label;
    }

    @Override
    public void create(IDERowPanel rowPanel, IDEContext ctx, IDEDPSectionModel model) {
        LNHyperlink lnTextLink = new LNHyperlink(label);
        // The clipboard is read on each click, not when the row is created, so the link uses
        // whatever nodes are on it at that moment.
        lnTextLink.addActionListener((e) -> insertClipboardNodes(ctx, listEditor));

        rowPanel.addRow(LNLabel.createCaption(UIText.DE("Aktion:")),
                new DefaultMainComponent(lnTextLink),
                FormAlignment.WEST);
    }

    private void insertClipboardNodes(IDEContext ctx, ListEditor editor) {
        IDENodeClipboardContent clipboard = IDENodeClipboardContent.fromClipboard();
        // No clipboard content, or content with an empty node list, leaves the model and the
        // selection untouched.
        if (clipboard != null) {
            List<IDENode> nodes = clipboard.getNodes(ctx);
            if (!nodes.isEmpty()) {
                ListEditorModel listEditorModel = editor.getListEditorModel();
                nodes.forEach(node -> {
                    if (listEditorModel.isMasterColumnValueInsertable(node)) {
                        // Inserting at the current row count appends: with 2 rows and 3 accepted
                        // nodes they land at rows 2, 3 and 4.
                        listEditorModel.insertRow(listEditorModel.getRowCount(), node);
                    }
                });
                LNTableCell focusedCell = editor.getFocusedCell();
                // Without a focused cell the selection is left as it was; with one, it moves to
                // the last row even when every node was skipped.
                if (focusedCell != null) {
                    editor.setSelection(editor.getListEditorModel().getRowCount() - 1, focusedCell.getColumn());
                }
            }
        }
    }

}
