/*
 * Shows output columns from a section model property in a list editor and can switch that editor
 * between usable and unusable. The editorUsable flag gates the editor in shouldSetUsable, while
 * every other component follows the propagated state. Subclasses add their own rows through
 * getUsedLayout; row 0 is taken by the editor.
 */
package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.listeditormodel.DataColumnListEditorModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.ui_node.Activatable;

@SuppressWarnings("unused")
public class IDEOutputPanel extends InnerFormPanel implements Usable.Callback, Activatable {

    private final FormLayout layout;

    private final ListEditor listEditor = new ListEditor();

    private final DataColumnListEditorModel editorModel;

    /**
     * Starts false, so the editor stays unusable, even when usable is propagated, until
     * setEditorUsable(true) is called.
     */
    private boolean editorUsable;

    public IDEOutputPanel(IDEContext ideContext, IDEDPSectionModel ideSectionDPModel, String columnListPropertyKey) {
        editorModel = new DataColumnListEditorModel(ideContext, ideSectionDPModel, columnListPropertyKey);
        listEditor.setModel(editorModel);

        editorUsable = false;

        layout = FormLayout.createEmbeddedDefault(this);

        configureEditor();
    }

    @Override
    public void activate() {
        editorModel.activate();
    }

    @Override
    public void deactivate() {
        editorModel.deactivate();
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean propagatedUsability) {
        // Example: with propagated true and editorUsable false, the editor gets false and any
        // other component gets true. With propagated false, every component gets false.
        return usable == listEditor ? propagatedUsability && editorUsable : propagatedUsability;
    }

    /**
     * Stores the flag for later usability checks and also applies it to the editor at once,
     * because the stored flag alone only takes effect when shouldSetUsable is consulted.
     */
    void setEditorUsable(boolean editorUsable) {
        this.editorUsable = editorUsable;
        listEditor.setUsable(editorUsable);
    }

    /**
     * Gives subclasses the layout that already holds the list editor in row 0, so their components
     * go in later rows.
     */
    protected FormLayout getUsedLayout() {
        return layout;
    }

    private void configureEditor() {
        listEditor.setButtonOrientation(ListEditor.ButtonOrientation.NORTH);
        layout.add(0, 0, listEditor, FormPanel.BOTH_FILL);
        layout.setRowToCrunchIfNecessary(listEditor, 20);
    }

}
