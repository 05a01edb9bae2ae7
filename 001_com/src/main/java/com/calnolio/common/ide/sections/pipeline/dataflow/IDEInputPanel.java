/*
 * Shows a pipeline entry's input columns, read from the given section model property, in a list
 * editor under a titled border. Activation and deactivation start and stop the editor model. The
 * panel is its own usability callback and always returns false, so none of its components are made
 * usable through it.
 */
package com.calnolio.common.ide.sections.pipeline.dataflow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.listeditormodel.DataColumnListEditorModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.i18n.UIText;
import ln.ui_node.Activatable;

@SuppressWarnings("unused")
public class IDEInputPanel extends FormPanel implements Usable.Callback, Activatable {

    private final ListEditor listEditor = new ListEditor();

    private final DataColumnListEditorModel editorModel;

    public IDEInputPanel(IDEContext ideContext, IDEDPSectionModel ideSectionDPModel, String columnListPropertyKey) {
        super(UIText.DE("Eingabe"), true);

        setUsableCallback(this);

        editorModel = new DataColumnListEditorModel(ideContext, ideSectionDPModel, columnListPropertyKey);
        // The editor model must exist before it is set on the list editor, which is why the editor
        // model is created first.
        listEditor.setModel(editorModel);

        layoutEditor();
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
        return false;
    }


    private void layoutEditor() {
        // Adding, removing and moving entries are all turned off, so this panel offers no controls
        // that change the column list.
        listEditor.setAddAndRemoveAvailable(false);
        listEditor.setMoveAvailable(false);
        listEditor.setButtonOrientation(ListEditor.ButtonOrientation.NORTH);

        add(0, 0, listEditor, BOTH_FILL);
        // The editor row is marked to shrink when space runs short, with 20 passed as the crunch
        // argument.
        setRowToCrunchIfNecessary(listEditor, 20);
    }
}
