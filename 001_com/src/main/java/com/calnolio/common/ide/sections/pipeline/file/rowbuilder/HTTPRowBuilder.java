/*
 * Builds the HTTP rows: a URL-parameter field, then a checkbox that enables custom headers next to
 * a list editor of header name/value pairs. Editors are attached through LateModelBinder with
 * FilePipelineRowKey.HTTP and "fileConnectionType" instead of being bound directly.
 * HeaderListEditorModel backs the list with "propertyHTTPHeader", rejects duplicate header names,
 * and yields an empty list when the current connection type lacks the HTTP row key.
 * HeaderNameColumn and HeaderValueColumn convert edited cells to Name and VarChar. The header row
 * uses a callback that requires connection type HTTP, and the list also hides itself while
 * "propertyHTTPHeaderEnabled" is false.
 */
package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionType;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.AbstractHTTPConnectionConfiguration;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.file.FilePipelineRowKey;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

/**
 * "HTTP" rows: URL parameter and optional HTTP headers
 */
public class HTTPRowBuilder implements RowBuilder {

	/**
	 * List-editor model over the header entries stored under the given property. The name column
	 * acts as the master column: new rows are created from a Name typed into the empty row.
	 */
	private static class HeaderListEditorModel extends AbstractIDEListEditorModel<AbstractHTTPConnectionConfiguration.HTTPHeaderData> {
		private final LNCellFormat emptyRowCellFormat;

		protected HeaderListEditorModel(IDEContext ctx, IDEDPSectionModel dpSectionModel, String propertyName) {
			// Columns are ordered name first, then value.
			super(ctx, dpSectionModel, propertyName, 0, new HeaderNameColumn(ctx), new HeaderValueColumn(ctx));
			// The empty row's master cell uses the same Name cell format as HeaderNameColumn, so a
			// new header is edited like an existing name.
			emptyRowCellFormat = DataFieldCellFormatFactory.getCellFormat(ctx, Name.TYPE);
		}

		/**
		 * Example: if the list already holds "Accept", inserting Name "Accept" returns false, and
		 * any value that is not a Name returns false. The scan goes through getList(), so while
		 * the type lacks the HTTP row key the list is empty and every Name passes.
		 */
		@Override
		public boolean isMasterColumnValueInsertable(final Object insertValue) {
			/* may only insert a name value if this name does not yet exist in the list*/
			if (!(insertValue instanceof Name)) {
				return false;
			}
			for (AbstractHTTPConnectionConfiguration.HTTPHeaderData header : getList()) {
				if (header.getKey().equals(insertValue)) {
					return false;
				}
			}
			return true;
		}

		@Override
		protected AbstractHTTPConnectionConfiguration.HTTPHeaderData createNewRowObject(final int index, final Object masterColumnValue) {
			// A new header starts with its name and VarChar.NIL as its value, which is then filled
			// in through HeaderValueColumn.
			return new AbstractHTTPConnectionConfiguration.HTTPHeaderData((Name) masterColumnValue, VarChar.NIL);
		}

		@Override
		protected AbstractHTTPConnectionConfiguration.HTTPHeaderData createCopy(final AbstractHTTPConnectionConfiguration.HTTPHeaderData toCopy) {
			// Returns a new holder with the same key and value references, so setKey or setValue
			// on the copy does not change the original holder.
			return new AbstractHTTPConnectionConfiguration.HTTPHeaderData(toCopy.getKey(), toCopy.getValue());
		}

		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return emptyRowCellFormat;
		}

		@Override
		public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
			return DataFieldCellFormatFactory.getCellType(Name.TYPE);
		}

		/**
		 * Headers are hidden unless the current connection type's row keys include
		 * FilePipelineRowKey.HTTP, so stored headers do not appear, and do not block duplicates,
		 * under other connection types.
		 */
		@Override
		protected List<AbstractHTTPConnectionConfiguration.HTTPHeaderData> getList() {
			FileConnectionType t = (FileConnectionType) getDPSectionModel().get("fileConnectionType");
			if (!t.getRowKeys().contains(FilePipelineRowKey.HTTP)) {
				return Collections.emptyList();
			}
			return super.getList();
		}
	}

	/**
	 * Column showing and editing the header name as a Name.
	 */
	private static class HeaderNameColumn implements Column<AbstractHTTPConnectionConfiguration.HTTPHeaderData> {
		private final LNCellFormat cellFormat;

		private HeaderNameColumn(final IDEContext ctx) {
			cellFormat = DataFieldCellFormatFactory.getCellFormat(ctx, Name.TYPE);
		}

		@Override
		public Object getValue(final AbstractHTTPConnectionConfiguration.HTTPHeaderData rowObject, final int rowNumber) {
			return rowObject.getKey();
		}

		@Override
		public boolean updateRowObject(final AbstractHTTPConnectionConfiguration.HTTPHeaderData rowObject, final Object newRowObject, final int rowNumber) {
			// Raw cell input is converted to a Name first. The method returns true only when the
			// key actually changed, so re-entering the same name reports no update.
			Name updateKey = (Name) DataFieldUtil.convertToData(UserDefinedDataType.valueOf(Name.TYPE), newRowObject);
			if (!rowObject.getKey().equals(updateKey)) {
				rowObject.setKey(updateKey);
				return true;
			}
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(final AbstractHTTPConnectionConfiguration.HTTPHeaderData rowObject) {
			return cellFormat;
		}

		@Override
		@NotNull
		public Data getColumnLabel(final int columnNumber) {
			return UIText.DE("Header");
		}

		@Override
		public LNTableCellType getCellType(final AbstractHTTPConnectionConfiguration.HTTPHeaderData rowObject) {
			return DataFieldCellFormatFactory.getCellType(Name.TYPE);
		}
	}

	/**
	 * Column showing and editing the header value as a VarChar.
	 */
	private static class HeaderValueColumn implements Column<AbstractHTTPConnectionConfiguration.HTTPHeaderData> {
		private final LNCellFormat cellFormat;

		private HeaderValueColumn(final IDEContext ctx) {
			cellFormat = DataFieldCellFormatFactory.getCellFormat(ctx, UserDefinedDataType.valueOf(VarChar.TYPE));
		}

		@Override
		public Object getValue(final AbstractHTTPConnectionConfiguration.HTTPHeaderData rowObject, final int rowNumber) {
			return rowObject.getValue();
		}

		@Override
		public boolean updateRowObject(final AbstractHTTPConnectionConfiguration.HTTPHeaderData rowObject, final Object newRowObject, final int rowNumber) {
			// Works like the name column: convert to VarChar, and report true only if the value
			// differs from the current one.
			VarChar updateValue = (VarChar) DataFieldUtil.convertToData(UserDefinedDataType.valueOf(VarChar.TYPE), newRowObject);
			if (!rowObject.getValue().equals(updateValue)) {
				rowObject.setValue(updateValue);
				return true;
			}
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(final AbstractHTTPConnectionConfiguration.HTTPHeaderData rowObject) {
			return cellFormat;
		}

		@Override
		@NotNull
		public Data getColumnLabel(final int columnNumber) {
			return UIText.DE("Wert");
		}

		@Override
		public LNTableCellType getCellType(final AbstractHTTPConnectionConfiguration.HTTPHeaderData rowObject) {
			return DataFieldCellFormatFactory.getCellType(VarChar.TYPE);
		}
	}

	@Override
	public void create(final IDERowPanel rowPanel, final IDEContext ctx, final IDEDPSectionModel dpSectionModel) {

		//HTTP-URL
		final LNLabel httpURLLabel = LNLabel.createCaption(UIName.DE("URL-Parameter:"));
		// The URL parameter is a TextBlock field attached to "propertyHTTPURL" through
		// LateModelBinder.
		final PanelDataField httpURLField = new PanelDataField(ctx, UserDefinedDataType.valueOf(TextBlock.TYPE));
		LateModelBinder.bind(FilePipelineRowKey.HTTP, "fileConnectionType", httpURLField, dpSectionModel,
				"propertyHTTPURL", PanelDataField::setModelAndKey);
		rowPanel.addRow(FilePipelineRowKey.HTTP, httpURLLabel, new DefaultMainComponent(httpURLField), FormAlignment.HORIZONTAL_FILL);

		//HTTP-header on/off checkbox
		final PanelDataField setHeaderEnabledField = new PanelDataField(ctx, UserDefinedDataType.valueOf(Bool.TYPE));
		setHeaderEnabledField.addRenderingHint(new BoolCheckBoxRenderingHint(UIName.DE("HTTP-Header setzen")));
		LateModelBinder.bind(FilePipelineRowKey.HTTP, "fileConnectionType", setHeaderEnabledField, dpSectionModel,
				"propertyHTTPHeaderEnabled", PanelDataField::setModelAndKey);

		//HTTP-header list editor
		HeaderListEditorModel headerListModel = new HeaderListEditorModel(ctx, dpSectionModel, "propertyHTTPHeader");
		// The override ANDs the requested visibility with the enabled flag, so showing the row
		// does not reveal the list while headers are disabled.
		final ListEditor httpHeaderList = new ListEditor(headerListModel) {
			@Override
			public void setVisible(boolean visible) {
				// Shown with its row only while the headers are enabled.
				super.setVisible(visible && ((Bool) dpSectionModel.get("propertyHTTPHeaderEnabled")).booleanValue());
			}
		};
		// Move controls are turned off for the header list.
		httpHeaderList.setMoveAvailable(false);

		// When the flag changes, setVisible(flag) passes through the override above, so the list
		// shows only if the flag is true.
		LateModelBinder.installChangeListener(FilePipelineRowKey.HTTP, "fileConnectionType", dpSectionModel,
				"propertyHTTPHeaderEnabled", modelEvent -> httpHeaderList.setVisible(((Bool) dpSectionModel.get("propertyHTTPHeaderEnabled")).booleanValue()));

		// The header row is shown for HTTP connections; the enabled flag only toggles the list.
		rowPanel.addRow(FilePipelineRowKey.HTTP, httpVisibilityCallback(dpSectionModel),
				new DefaultMainComponent(setHeaderEnabledField), new DefaultMainComponent(httpHeaderList), FormAlignment.WEST);

	}

	/**
	 * The row is shown for HTTP connections; the enabled flag holds the checkbox inside the row, so it
	 * does not hide the row itself.
	 */
	private IDERowPanel.RowVisibilityCallback httpVisibilityCallback(IDEDPSectionModel dpSectionModel) {
		// The row needs the usability state and connection type HTTP. The enabled flag is not
		// checked here, so the checkbox stays reachable while the list is hidden.
		return respectUsabilityState -> respectUsabilityState
				&& dpSectionModel.get("fileConnectionType") == FileConnectionType.HTTP;
	}
}
