/*
 * Builds the detail panel for a cube: an "activated" check box beside the type label and one
 * scrollable configuration tab. The tab edits the fact table, the dimension list, the measure
 * group name, the measure list and the writeback settings, all held in the section model. The fact
 * table combo box is filled and activated only when the model holds a "jdbcDataModel". Its
 * "selectionChanged" events make both list editors refresh, because their column cells take
 * formats built from the current "factTable". The writeback check box's "property/selected" events
 * show or hide the writeback table row. New dimension and measure rows are created by the cube
 * element read from "cubeElement".
 */
package com.calnolio.common.dom.script.sections.datamodel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.AnalysisServicesDataModelElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.OLAPFormatFactory;
import com.calnolio.common.dom.script.elements.datamodel.olap.cube.AnalysisServicesCubeElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.dimension.AnalysisServicesDimensionElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Detail panel section for {@link AnalysisServicesCubeElement}.
 */
public class AnalysisServicesCubeElementDPSection extends DefaultDOMDPSection {

    /**
     * Prefix for the exceptions thrown when a model is asked about a column it lacks; for example,
     * column 5 gives "invalid column index: 5!".
     */
    private static final String INVALID_COLUMN_INDEX_PREFIX = "invalid column index: ";

    private class CubeElementTab extends ConfigurationDPSectionTab {

        private DOMUIContext uiContext;
        private DOMDPSectionModel sectionModel;

        /**
         * Stays null when the section model has no "jdbcDataModel". In that case no listener is
         * registered on it, so fact table changes never refresh the lists.
         */
        private PanelComboBoxModel factTableModel;
        private final ListSelectionField factTableField = new ListSelectionField();

        private DimensionListModel dimensionModel;
        private final ListEditor dimensionEditor;

        private final PanelStringField measureGroupField = new PanelStringField();

        private MeasureListModel measureModel;
        private final ListEditor measureEditor;

        private final PanelCheckBox writebackCheckBox = new PanelCheckBox(UIText.DE("Writeback aktivieren"));
        private final PanelStringField writebackTableField = new PanelStringField();
        private final LNLabel writebackTableLabel = LNLabel.createCaption(UIText.DE("Tabelle (DE:Datenbank):"));

        /**
         * Editor for column 0 of the dimension table, attached through traversableFormat. The
         * constructor fills its choices with the dimension elements of "olapDataModel".
         */
        private ListSelectionField dimensionSelectionField = new ListSelectionField();
        /**
         * Format used for the dimension column, both in filled rows and in the empty insertion
         * row. The constructor sets dimensionSelectionField as its cell editor.
         */
        private LNCellFormat traversableFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

        /**
         * One listener serves two sources and tells them apart by property name. For
         * "selectionChanged" it also checks that the source is the fact table model.
         */
        private PropertyChangeListener selectionListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("selectionChanged")) {
                    if (evt.getSource() == factTableModel) {
                        // Both lists must re-read their cells because their column cells take
                        // formats built from the newly selected "factTable".
                        dimensionModel.fireModelChanged();
                        measureModel.fireModelChanged();
                    }
                } else if (evt.getPropertyName().equals("property/selected")) {
                    updateWritebackVisibility();
                }
            }
        };

        /**
         * The list models and editors are created first, so the listener and the layout can rely
         * on them. Bindings and layout come next, and updateWritebackVisibility runs last to set
         * the initial state of the writeback row.
         */
        private CubeElementTab(DOMUIContext uiContext, DOMDPSectionModel sectionModel) {
            dimensionEditor = new ListEditor();
            measureEditor = new ListEditor();
            traversableFormat.setCellEditor(dimensionSelectionField);

            this.uiContext = uiContext;
            this.sectionModel = sectionModel;

            dimensionModel = new DimensionListModel(sectionModel);
            dimensionEditor.setModel(dimensionModel);

            measureModel = new MeasureListModel(sectionModel);
            measureEditor.setModel(measureModel);

            // Without a relational data model, the fact table field gets a fixed empty list, no
            // listener and no activation. For that reason kill checks isActivated before
            // deactivating it.
            JDBCDataModelElement jdbcDataModel = (JDBCDataModelElement) this.sectionModel.get("jdbcDataModel");
            if (jdbcDataModel != null) {
                factTableModel = new PanelComboBoxModel(this.sectionModel, "factTable");
                factTableModel.setItemList(InternalScriptUtil.getScriptElements(jdbcDataModel, JDBCDataModelTableElement.class));
                factTableField.setModel(factTableModel);
                factTableModel.getPropertyChangeFacade().addPropertyChangeListener("selectionChanged", selectionListener);
                factTableField.activate();
            } else {
                factTableModel = null;
                factTableField.setModel(new DefaultLNComboBoxModel(Collections.emptyList()));
            }

            AnalysisServicesDataModelElement olapDataModel = (AnalysisServicesDataModelElement) this.sectionModel.get("olapDataModel");
            dimensionSelectionField.setModel(InternalScriptUtil.createLNComboBoxModel(olapDataModel, AnalysisServicesDimensionElement.class, null));

            measureGroupField.setModelAndKey(this.sectionModel, "measuregroupName");

            writebackTableField.setModelAndKey(this.sectionModel, "writebackTableName");

            writebackCheckBox.setModelAndKey(this.sectionModel, "useWriteback");
            // The same listener reacts to this check box by calling updateWritebackVisibility.
            writebackCheckBox.getPropertyChangeFacade().addPropertyChangeListener("property/selected", selectionListener);

            buildLayout();

            // Sets the initial visibility. After this, only the check box listener calls the
            // method.
            updateWritebackVisibility();
        }

        @Override
        protected void kill() {
            // Removes the listener that the constructor registered on the writeback check box.
            writebackCheckBox.getPropertyChangeFacade().removePropertyChangeListener("property/selected", selectionListener);
            if (factTableField.isActivated()) {
                factTableField.deactivate();
            }
        }

        /**
         * All rows go into an inner form panel that is wrapped in a scroll pane filling the tab.
         * The form scrolls when space runs short.
         */
        private void buildLayout() {
            InnerFormPanel innerPanel = new InnerFormPanel();
            FormLayout layout = FormLayout.createEmbeddedDefault(innerPanel);

            layout.add(0, 0, LNLabel.createCaption(UIText.DE("Tabelle (DE:Datenbank):")), FormPanel.LABEL_WEST);
            layout.add(1, 0, factTableField);

            layout.add(0, 1, LNLabel.createCaption(UIText.DE("Dimensionen:")), FormPanel.LABEL_WEST);
            layout.add(1, 1, dimensionEditor);

            layout.add(0, 2, LNLabel.createCaption(UIText.DE("MeasureGroup:")), FormPanel.LABEL_WEST);
            layout.add(1, 2, measureGroupField);

            layout.add(0, 3, LNLabel.createCaption(UIText.DE("Measures:")), FormPanel.LABEL_WEST);
            layout.add(1, 3, measureEditor);

            // The check box spans both columns. Row 5 holds the writeback label and field that
            // updateWritebackVisibility shows or hides.
            layout.add(0, 4, 2, 1, writebackCheckBox);
            layout.add(0, 5, writebackTableLabel, FormPanel.LABEL_WEST);
            layout.add(1, 5, writebackTableField);

            // Extra space before row 4 sets the writeback block apart from the rows above.
            layout.setVerticalGapBefore(4, FormGap.GAP_BETWEEN_ROWS);

            add(0, 0, LNScrollPane.createForInnerFormPanel(innerPanel), FormLayout.BOTH_FILL);
            addColToFillIfSpaceAvailable(0);
        }

        private void updateWritebackVisibility() {
            // The value is cast to Boolean and unboxed for setVisible, so a null "useWriteback"
            // would throw a NullPointerException.
            Boolean useWriteBack = (Boolean) sectionModel.get("useWriteback");
            writebackTableField.setVisible(useWriteBack);
            writebackTableLabel.setVisible(useWriteBack);
        }

        private AnalysisServicesCubeElement getCubeElement() {
            return (AnalysisServicesCubeElement) sectionModel.get("cubeElement");
        }

        /**
         * Dimension table: column 0 is the dimension, and columns 1 to n are element key columns,
         * as many as the widest row needs. The rows live in the section model under
         * "dimensionList".
         */
        private class DimensionListModel extends AbstractPanelModelListEditorModel<AnalysisServicesCubeElement.DimensionContainer> {

            private DimensionListModel(PanelModel panelModel) {
                super(panelModel, 0, "dimensionList");
            }

            @Override
            public int getColumnCount() {
                // Starts at 1, so even an empty list shows one key column. Example: rows needing 1
                // and 3 columns give 1 + 3 = 4 columns.
                int maxColumns = 1;
                for (AnalysisServicesCubeElement.DimensionContainer dimCon : getList()) {
                    maxColumns = Math.max(maxColumns, dimCon.getNeededColumnCount());
                }
                return 1 + maxColumns;
            }

            @Override
            public boolean isMasterColumnValueInsertable(Object value) {
                // Only a chosen dimension can start a new row; a null from the empty row's combo
                // box is refused.
                return value != null;
            }

            @Override
            public void insertRow(int row, Object value) {
                // The new container is appended at the end whatever row is given. The cube element
                // builds it from the chosen dimension.
                getList().add(getCubeElement().createDimensionContainer(uiContext, (AnalysisServicesDimensionElement) value));
                fireModelChanged();
            }

            @Override
            public Object getValue(int row, int column) {
                AnalysisServicesCubeElement.DimensionContainer dimensionCon = getList().get(row);
                switch(column) {
                    case 0: return dimensionCon.getOLAPDimension();
                    // Key column c reads element ID index c − 1; for example, column 2 reads index
                    // 1.
                    default: return dimensionCon.getElementID(column - 1);
                }
            }

            @Override
            public void setValue(int row, int column, Object value) {
                AnalysisServicesCubeElement.DimensionContainer dimensionCon = getList().get(row);
                switch(column) {
                    case 0:
                        // A null dimension is ignored, so the row keeps its current one. Key
                        // columns pass null values through.
                        if (value != null) {
                            dimensionCon.setDimension(uiContext, (AnalysisServicesDimensionElement) value);
                        }
                        break;
                    default:
                        dimensionCon.setElementID(uiContext, column - 1, (String) value);
                }
                // Fired in every case, because a new dimension can change the needed column count
                // and with it getColumnCount.
                fireModelChanged();
            }

            @Override
            public LNCellFormat getCellFormat(int row, int column) {
                if (column == 0) {
                    return traversableFormat;
                }
                AnalysisServicesCubeElement.DimensionContainer dimensionCon = getList().get(row);
                // A row gets key cell formats only up to its own needed count. Example: a row
                // needing 2 gets formats in columns 1 and 2, while column 3 (present because
                // another row needs 3) gets null. The format is rebuilt from the current
                // "factTable" on each call.
                if (dimensionCon.getNeededColumnCount() >= column) {
                    return OLAPFormatFactory.createColumnCellFormatForTable((JDBCDataModelTableElement) sectionModel.get("factTable"));
                } else {
                    return null;
                }
            }

            @Override
            public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
                return traversableFormat;
            }

            @Override
            public LNTableCellType getCellType(int row, int column) {
                // Key columns copy and paste as strings. The dimension column does not support
                // copy and paste.
                if (column > 0) {
                    return LNTableCellType.STRING_CELL_TYPE;
                }
                return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
            }

            @Override
            public @NotNull Data getColumnLabel(int column, int modelSeqNo) {
                if (column == 0) {
                    return UIText.DE("Dimension");
                } else {
                    // A single key column gets a plain label. With more columns, each label
                    // carries its number; for example, with 4 columns, column 2 reads "Spalte 2.
                    // Elementschlüssel". Asking for a column at or beyond the count throws.
                    int columnCount = getColumnCount();
                    if (columnCount == 2 && column == 1) {
                        return UIText.DE("Spalte Elementschlüssel");
                    } else if (columnCount > 2 && column < columnCount) {
                        return UIText.textDE("Spalte %1. Elementschlüssel").param("%1", column).build();
                    }
                    throw new IllegalArgumentException(INVALID_COLUMN_INDEX_PREFIX + column + '!');
                }
            }

            /**
             * Delegates unchanged to the base class. The fact table listener and the setters call
             * it to refresh the editor.
             */
            @Override
            public void fireModelChanged() {
                super.fireModelChanged();
            }
        }

        /**
         * Measure table with three columns: name, measure column from the fact table, and a
         * visibility flag. The rows live in the section model under "measureList".
         */
        private class MeasureListModel extends AbstractPanelModelListEditorModel<AnalysisServicesCubeElement.MeasureContainer> {

            private MeasureListModel(PanelModel panelModel) {
                super(panelModel, 0, 3, LNTableCellType.STRING_CELL_TYPE, "measureList");
            }

            @Override
            public boolean isMasterColumnValueInsertable(Object value) {
                // A measure needs a name that StringUtil.trimToNull does not reduce to null.
                return StringUtil.trimToNull((String) value) != null;
            }

            @Override
            public void insertRow(int row, Object value) {
                // Unlike dimensions, measures are inserted at the given row position.
                getList().add(row, getCubeElement().createMeasureContainer((String) value));
                fireModelChanged();
            }

            @Override
            public Object getValue(int row, int column) {
                AnalysisServicesCubeElement.MeasureContainer measureContainer = getList().get(row);
                switch(column) {
                    case 0: return measureContainer.getName();
                    case 1: return measureContainer.getMeasureColumn();
                    case 2: return measureContainer.isVisible();
                    default:
                        throw new IllegalArgumentException(INVALID_COLUMN_INDEX_PREFIX + column + '!');
                }
            }

            @Override
            public void setValue(int row, int column, Object value) {
                AnalysisServicesCubeElement.MeasureContainer measureContainer = getList().get(row);
                switch(column) {
                    case 0:
                        // A name that trimToNull reduces to null is ignored, and the row keeps its
                        // old name. Columns 1 and 2 pass their values on as given; column 2 is
                        // cast to Boolean.
                        if (StringUtil.trimToNull((String) value) != null) {
                            measureContainer.setName(uiContext, (String) value);
                        }
                        break;
                    case 1:
                        measureContainer.setMeasureColumn(uiContext, (String) value);
                        break;
                    case 2:
                        measureContainer.setVisible(uiContext, (Boolean) value);
                        break;
                }
                // Also runs for unknown columns, which change nothing.
                fireModelChanged();
            }

            @Override
            public LNCellFormat getCellFormat(int row, int column) {
                switch(column) {
                    case 0: return OLAPFormatFactory.STRING_FORMAT;
                    // The measure column offers the columns of the current fact table. The format
                    // is rebuilt on each call, so a refresh after a fact table change shows the
                    // new columns.
                    case 1: return OLAPFormatFactory.createColumnCellFormatForTable((JDBCDataModelTableElement) sectionModel.get("factTable"));
                    case 2: return OLAPFormatFactory.CHECK_BOX_FORMAT;
                    default:
                        throw new IllegalArgumentException(INVALID_COLUMN_INDEX_PREFIX + column + '!');
                }
            }

            @Override
            public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
                return OLAPFormatFactory.STRING_FORMAT;
            }

            @Override
            public LNTableCellType getCellType(int row, int column) {
                switch(column) {
                    case 0: return LNTableCellType.STRING_CELL_TYPE;
                    case 1: return null;
                    case 2: return LNTableCellType.BOOLEAN_CELL_TYPE;
                    default:
                        throw new IllegalArgumentException(INVALID_COLUMN_INDEX_PREFIX + column + '!');
                }
            }

            @Override
            public @NotNull Data getColumnLabel(int column, int modelSeqNo) {
                switch(column) {
                    case 0: return UIText.DE("Name");
                    case 1: return UIText.DE("Measure");
                    case 2: return UIText.DE("sichtbar");
                    default:
                        throw new IllegalArgumentException(INVALID_COLUMN_INDEX_PREFIX + column + '!');
                }
            }

            @Override
            public void fireModelChanged() {
                super.fireModelChanged();
            }
        }


    }

    public AnalysisServicesCubeElementDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, DOMGUIController.Mode mode) {
        super(uiContext, sectionModel, HelpID.create("ScriptDesigner.ASCube"), mode);

        // In a detail-panel mode, a check box bound to "activated" sits east of the type label,
        // and the cube tab is inserted at index 0.
        if (mode.isDPSection()) {
            PanelCheckBox activatedCheckBox = new PanelCheckBox(UIText.DE("aktiviert"));
            activatedCheckBox.setModelAndKey(sectionModel, "activated");

            addComponentNextToTypeLabel(activatedCheckBox, FormAlignment.EAST);
            insertTab(0, new CubeElementTab(uiContext, sectionModel));
        }
    }
}
