/*
 * Builds the configuration tab of the filter transformer node. It holds the filter row list editor
 * and, below it, a selection of the Connector that joins the rows. The column picker's choices are
 * refreshed whenever "transformerInputMetaData" changes, and the connector row is shown or hidden
 * whenever the row list is edited.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.filter;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.PipelineUtil;
import com.calnolio.common.ide.nodes.pipeline.transformer.filter.Connector;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.List;

import ln.base_data.i18n.UIText;

public class FilterDataRowsTransformerNodeTab extends AbstractIDEDetailPanelTab {

    /**
     * The constructor reference serves as the factory that builds this tab from a context and a
     * section model.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = FilterDataRowsTransformerNodeTab::new;

    private final DefaultLNComboBoxModel columnIdentifierModel = new DefaultLNComboBoxModel();
    private final ListEditor containerListEditor = new ListEditor();
    private final ListSelectionField connectorSelectionField = new ListSelectionField();
    private final LNLabel connectorLabel = LNLabel.createCaption(UIText.DE("Zeilen verknüpfen mit:"));
    private final FilterContainerListEditorModel containerListEditorModel;

    public FilterDataRowsTransformerNodeTab(final IDEContext ideContext, final IDEDPSectionModel dpSectionModel) {
        super(ideContext, dpSectionModel, UIText.DE("Konfiguration"));

        // The master format's editor draws its choices from columnIdentifierModel, so refilling
        // that model in updateColumnIdentifiers changes which columns can be picked in every row.
        final LNCellFormat masterCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        masterCellFormat.setCellEditor(new ListSelectionField(columnIdentifierModel));

        containerListEditor.setButtonOrientation(ListEditor.ButtonOrientation.NORTH);
        containerListEditorModel = new FilterContainerListEditorModel(ideContext, dpSectionModel, masterCellFormat);
        containerListEditor.setModel(containerListEditorModel);
        // Every edit of the list reruns updateVisibility, so adding or removing a row shows or
        // hides the connector row at once.
        containerListEditor.addListViewModelEditorListener(this::updateVisibility);

        // The combo box is bound to the "filterTransformerConnector" property of the section model
        // and offers every Connector value.
        final PanelComboBoxModel comboBoxModel = new PanelComboBoxModel(dpSectionModel, "filterTransformerConnector");
        comboBoxModel.setItemList(Connector.values());
        connectorSelectionField.setModel(comboBoxModel);

        getDPSectionModel().registerAndExecutePropertyChangeListener("transformerInputMetaData",
                evt -> updateColumnIdentifiers());

        layoutRows();
        // Setting the initial visibility after layout makes a tab opened with zero or one rows
        // start with the connector row hidden.
        updateVisibility();
    }

    @Override
    public void activate() {
        // The connector field and the list editor model are activated and deactivated together
        // with the tab.
        connectorSelectionField.activate();
        containerListEditorModel.activate();
    }

    @Override
    public void deactivate() {
        connectorSelectionField.deactivate();
        containerListEditorModel.deactivate();
    }

    private void layoutRows() {
        addSpannedRow(containerListEditor, FormAlignment.WEST);
        addRowWithLabel(connectorLabel, connectorSelectionField, FormAlignment.WEST);
    }

    private void updateColumnIdentifiers() {
        final ColumnMetaData metaData = (ColumnMetaData) getDPSectionModel().get("transformerInputMetaData");
        columnIdentifierModel.setItemList(PipelineUtil.getColumnIdentifiers(metaData));
    }

    // the connector selection is only relevant if there is more than one filter row
    private void updateVisibility() {
        final List list = (List) getDPSectionModel().get("filterTransformerFilterContainerList");
        // With one row the label and field are hidden; adding a second row makes both visible,
        // because list.size() becomes 2.
        connectorLabel.setVisible(list.size() > 1);
        connectorSelectionField.setVisible(list.size() > 1);
    }
}
