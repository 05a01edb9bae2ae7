/*
 * Lays out a mapping list editor above a report of the input columns that no mapping refers to.
 * The list editor shows the given ListEditorModel, while subclasses supply the headline, the input
 * column metadata and the mapping list. The constructor builds the layout at once, but the report
 * is filled only by syncWithSimpleTableReport, so it needs a fresh call after mappings or input
 * columns change.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers;

import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.transformers.OutputToInputMapping;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public abstract class OutputToInputMappingPanel extends InnerFormPanel {
	
	public enum HeaderOrientation {
		NORTH,
		WEST,
		NONE
	}

	private final SimpleTableReportViewer reportViewer = new SimpleTableReportViewer();
	private final ListEditor listEditor = new ListEditor();
	private final HeaderOrientation headerOrientation;

	/**
	 * Defaults to the headline above the editor.
	 */
	public OutputToInputMappingPanel(final ListEditorModel listEditorModel,
			final boolean isReadOnly) {
		this(listEditorModel, isReadOnly, HeaderOrientation.NORTH);
	}

	public OutputToInputMappingPanel(final ListEditorModel listEditorModel,
			final boolean isReadOnly, final HeaderOrientation headerOrientation) {
		listEditor.setModel(listEditorModel);
		// Read-only here only locks adding, removing and moving rows; whether cells can be edited
		// is left to the model.
		if (isReadOnly) {
			listEditor.setAddAndRemoveAvailable(false);
			listEditor.setMoveAvailable(false);
		}
		this.headerOrientation = headerOrientation;
		// For NORTH and WEST this calls the abstract getHeadline while the subclass constructor
		// has not yet run, so implementations must not depend on subclass fields.
		buildLayout();
	}

	public void syncWithSimpleTableReport() {
		SimpleTableReport report = new SimpleTableReport();
		report.addColumn((byte) 1, new Data[]{(Data) UIText.DE("Spaltenname")}, false);
		report.addColumn((byte) 1, new Data[]{(Data) UIText.DE("Datentyp")}, false);
		// Stays true only if every input column is mapped, in which case the EMPTY report replaces
		// the two-column one.
		boolean empty = true;
		ColumnMetaData inputData = getInputMetaData();
		for (int colIdx = 0; colIdx < inputData.getColumnCount(); colIdx++) {
			boolean mapped = false;
			String name = inputData.getColumnName(colIdx);
			// Compares only getInputColumn, case-sensitively, whatever the mapping's
			// useInputColumn flag; e.g. input columns A, B and C with mappings naming A and C
			// leave one report row, B.
			for (OutputToInputMapping map : getOutputToInputMappingList()) {
				if (name.equals(map.getInputColumn())) {
					mapped = true;
					break;
				}
			}
			if (!mapped) {
				SimpleTableReport.Row row = report.addRow();
				row.addValue(name);
				row.addValue(inputData.getDataTypeBuilder(colIdx));
				empty = false;
			}
		}
		if (empty) {
			report = SimpleTableReport.EMPTY;
		}
		reportViewer.setSimpleTable(report);
	}
	
	@NotNull
	protected abstract Data getHeadline();

	protected abstract ColumnMetaData getInputMetaData();

	protected abstract List<? extends OutputToInputMapping> getOutputToInputMappingList();

	private void buildLayout() {
		FormLayout layout = FormLayout.createEmbeddedDefault(this);
		// NORTH stacks headline, editor, hint and report in column 0; WEST puts the headline left
		// of the editor and lets hint and report span both columns; NONE drops the headline and
		// starts at row 1.
		if (headerOrientation == HeaderOrientation.NORTH) {
			layout.add(0, 0, LNLabel.createCaption(getHeadline()));
			layout.add(0, 1, listEditor, FormPanel.BOTH_FILL);
			layout.add(0, 2, LNLabel.createCaption((Data) UIText.DE("Die folgenden Eingabespalten werden nicht übernommen:")));
			layout.add(0, 3, reportViewer, FormAlignment.HORIZONTAL_FILL);
			layout.addColumnToFillIfSpaceAvailable(0);
		} else if (headerOrientation == HeaderOrientation.WEST) {
			layout.add(0, 0, LNLabel.createCaption(getHeadline()), FormAlignment.LABEL_WEST);
			layout.add(1, 0, listEditor, FormPanel.BOTH_FILL);
			layout.add(0, 1, 2, 1, LNLabel.createCaption((Data) UIText.DE("Die folgenden Eingabespalten werden nicht übernommen:")));
			layout.add(0, 2, 2, 1, reportViewer, FormAlignment.HORIZONTAL_FILL);
			layout.addColumnToFillIfSpaceAvailable(1);
		}else{
			layout.add(0, 1, listEditor, FormPanel.BOTH_FILL);
			layout.add(0, 2, LNLabel.createCaption((Data) UIText.DE("Die folgenden Eingabespalten werden nicht übernommen:")));
			layout.add(0, 3, reportViewer, FormAlignment.HORIZONTAL_FILL);
			layout.addColumnToFillIfSpaceAvailable(0);
		}
	}
}
