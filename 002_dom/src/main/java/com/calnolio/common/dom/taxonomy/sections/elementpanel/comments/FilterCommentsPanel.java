/*
 * Shows a comment's reporting scope in a list editor with add, remove, print and move turned off,
 * beside a full-period hyperlink. The panel-model constructor shows the link, enables it only
 * while the period is not the default and makes a click reset the period. The
 * element-and-dimension constructor, used by the comment dialog, hides the link and attaches no
 * listener.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.comments;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;

public final class FilterCommentsPanel extends InnerFormPanel {

    private final FilterViewerListEditorModel listEditorModel;
    private final LNHyperlink fullPeriodLink = new LNHyperlink((Data) UIText.DE("Gesamter Zeitraum"));

    FilterCommentsPanel(PanelModel panelModel, InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
        listEditorModel = new FilterViewerListEditorModel(panelModel, valueManager, fieldKey);
        fullPeriodLink.setVisible(true);
        updateUsable();
        addListeners();
        addEditor(listEditorModel);
    }

    FilterCommentsPanel(ConceptElement element, List<UUID> dimensionKey, InstanceDocumentValueManager valueManager) {
        listEditorModel = new FilterViewerListEditorModel(element, dimensionKey, valueManager);
        addEditor(listEditorModel);
        fullPeriodLink.setVisible(false);
    }

    /**
     * The link's usability is recomputed only when this is called. The panel-model constructor
     * calls it once, so later period changes need another call.
     */
    void updateUsable() {
        fullPeriodLink.setUsable(!listEditorModel.isDefaultPeriod());
    }

    public FilterViewerListEditorModel getListEditorModel() {
        return listEditorModel;
    }

    private void addEditor(FilterViewerListEditorModel listEditorModel) {
        final ListEditor listEditor = new ListEditor(listEditorModel);
        listEditor.setAddAndRemoveAvailable(false);
        listEditor.setPrintAvailable(false);
        listEditor.setMoveAvailable(false);
        final FormLayout layout = FormLayout.createEmbeddedDefault(this);
        layout.add(0, 0, listEditor, FormAlignment.VERTICAL_FILL);
        layout.add(1, 0, fullPeriodLink, FormAlignment.NORTHWEST);
        layout.addRowToFillIfSpaceAvailable(listEditor);
        // Column 0, which holds the editor, may be crunched when space runs short.
        layout.setColumnToCrunchIfNecessary(0, 10);
    }

    private void addListeners() {
        fullPeriodLink.addActionListener(e -> listEditorModel.resetPeriod());
    }
}
