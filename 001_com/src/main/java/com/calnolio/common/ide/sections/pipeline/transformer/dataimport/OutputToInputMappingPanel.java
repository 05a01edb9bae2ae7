package com.calnolio.common.ide.sections.pipeline.transformer.dataimport;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.SimpleOutputToInputMapping;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;
import com.calnolio.lisa.widgets.table.DefaultLNTableFormatModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

/**
 * Mapping panel that displays a {@link ListEditor} for mapping input data to output columns of a transformer filter. Also
 * displays a report with the input columns that are not mapped.
 * 
 */
public abstract class OutputToInputMappingPanel extends InnerFormPanel
{
    /** Enum to determine how the headline should be placed */
    public enum HeaderOrientation
    {
        /** Headline is displayed north of the list editor. */
        NORTH,
        /** Headline is displayed left of the list editor. */
        WEST,
        /** Headline is hidden. */
        NONE
    }

    /** The report viewer used for displaying the remaining columns. */
    private final SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();
    /** List editor where to add column mapping rows. */
    private final ListEditor listEditor = new ListEditor();
    private final HeaderOrientation headerOrientation;
    private final IDEDPSectionModel sectionModel;
    private final String propertyName;

    /**
     * Standard ctor
     * 
     * @param ideContext The IDE context
     * @param sectionModel The section model holding the mappings and the input metadata
     * @param listEditorModel The model being displayed by a ListEditor
     * @param propertyName The dp key of the list with input-output-mappings. The list elements need to be of type
     *            {@link SimpleOutputToInputMapping}.
     * @param fixedRows True when rows must not be changed
     * @param headerOrientation The orientation of the headline.
     */
    public OutputToInputMappingPanel (IDEContext ideContext, IDEDPSectionModel sectionModel, ListEditorModel listEditorModel,
                                      String propertyName, boolean fixedRows, HeaderOrientation headerOrientation)
    {
        this.sectionModel = sectionModel;
        this.propertyName = propertyName;
        listEditor.setModel(listEditorModel);

        if (fixedRows)
        {
            listEditor.setAddAndRemoveAvailable(false);
            listEditor.setMoveAvailable(false);
        }

        this.headerOrientation = headerOrientation;
        buildLayout();
        // Column 1 of the report holds data type builders, so it gets a formatter that renders IDE
        // references.
        reportViewer.setFormatModel(new DefaultLNTableFormatModel()
        {
            LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            {
                cellFormat.setCellContentFormatter(new IDEReferenceCellEditor.CellContentFormatter(ideContext));
            }
            @Override
            public LNCellFormat getColumnCellFormat (int column, boolean forHeader)
            {
                // Column index 1 is the second of the two report columns, "Datentyp".
                if (column == 1)
                {
                    return cellFormat;
                }
                return super.getColumnCellFormat(column, forHeader);
            }
        });

        // Runs once immediately so the report is filled before the first change event arrives.
        sectionModel.registerAndExecutePropertyChangeListener(propertyName, event -> updateUnmappedColumnsReport());
    }

    /**
     * Generates the headline/caption depending on the transformer type.
     * 
     * @return The headline
     */
    @NotNull
    protected abstract Data getHeadline ();

    /**
     * Lists every input column whose name appears as no mapping's input column. This is an
     * O(columns × mappings) scan that matches by name only.
     */
    private void updateUnmappedColumnsReport ()
    {
        SimpleTableReport report = new SimpleTableReport();
        report.addColumn((byte) 1, new Data[]{UIText.DE("Bezeichner")}, false);
        report.addColumn((byte) 1, new Data[]{UIText.DE("Datentyp")}, false);
        boolean allColumnsMapped = true;
        // Assumes the section model already holds "transformerInputMetaData"; a null value throws
        // here.
        ColumnMetaData inputMetaData = (ColumnMetaData) sectionModel.get("transformerInputMetaData");
        for (int column = 0; column < inputMetaData.getColumnCount(); column++)
        {
            // Test if every input metadata column is used in at least one output metadata column:
            boolean columnMapped = false;
            Name columnName = inputMetaData.getColumnName(column);
            for (SimpleOutputToInputMapping mapping : getMappings())
            {
                if (columnName.equals(mapping.getInputColumn()))
                {
                    columnMapped = true;
                    break;
                }
            }

            if (!columnMapped)
            {
                SimpleTableReport.Row row = report.addRow();
                row.addValue(inputMetaData.getColumnIdentifier(column));
                row.addValue(inputMetaData.getDataTypeBuilder(column));
                allColumnsMapped = false;
            }
        }

        // With nothing unmapped the shared EMPTY report is shown instead of one with headers and
        // no rows.
        if (allColumnsMapped)
        {
            report = SimpleTableReport.EMPTY;
        }
        reportViewer.setSimpleTable(report);
    }

    private List<? extends SimpleOutputToInputMapping> getMappings ()
    {
        // Unchecked cast; the list under propertyName must contain SimpleOutputToInputMapping
        // elements.
        return (List<? extends SimpleOutputToInputMapping>) sectionModel.get(propertyName);
    }

    /**
     * Called from the constructor, so subclasses' getHeadline must not rely on their own fields.
     */
    private void buildLayout ()
    {
        FormLayout layout = FormLayout.createEmbeddedDefault(this);
        if (headerOrientation == HeaderOrientation.NORTH)
        {
            layout.add(0, 0, LNLabel.createCaption(getHeadline()));
            layout.add(0, 1, listEditor, FormPanel.BOTH_FILL);
            layout.add(0, 2, LNLabel.createCaption(UIText.DE("Die folgenden Eingabespalten werden nicht übernommen:")));
            layout.add(0, 3, reportViewer, FormAlignment.HORIZONTAL_FILL);
            layout.addColumnToFillIfSpaceAvailable(0);
        }
        else if (headerOrientation == HeaderOrientation.WEST)
        {
            layout.add(0, 0, LNLabel.createCaption(getHeadline()), FormAlignment.LABEL_WEST);
            layout.add(1, 0, listEditor, FormPanel.BOTH_FILL);
            layout.add(0, 1, 2, 1, LNLabel.createCaption(UIText.DE("Die folgenden Eingabespalten werden nicht übernommen:")));
            layout.add(0, 2, 2, 1, reportViewer, FormAlignment.HORIZONTAL_FILL);
            layout.addColumnToFillIfSpaceAvailable(1);
        }
        else
        {
            // Row 0 is left empty when there is no headline, and the rest keeps the NORTH grid
            // positions.
            layout.add(0, 1, listEditor, FormPanel.BOTH_FILL);
            layout.add(0, 2, LNLabel.createCaption(UIText.DE("Die folgenden Eingabespalten werden nicht übernommen:")));
            layout.add(0, 3, reportViewer, FormAlignment.HORIZONTAL_FILL);
            layout.addColumnToFillIfSpaceAvailable(0);
        }
    }
}
