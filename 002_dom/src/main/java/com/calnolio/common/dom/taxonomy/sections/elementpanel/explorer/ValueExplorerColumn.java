/*
 * Implements the explorer's value column, which reads, writes, formats and types the display value
 * of concept elements and their additional child entries. All work goes through the instance
 * document value manager taken from the CubeContext and is keyed by a FieldKey. A plain element
 * uses a key built from the field alone, and an additional child also adds its account child key.
 * Nodes of any other type get the passed format, a null value, a null cell type, or a refused
 * write.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.explorer;

import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.DecimalDebitCreditValueEditor;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AdditionalChildrenNode;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

final class ValueExplorerColumn extends BaseExplorerColumn {

	/**
	 * The number of header columns the "Wert" label spans.
	 */
	private final int labelSpanning;

	ValueExplorerColumn() {
		labelSpanning = 2;
	}

	/**
	 * Constructor
	 *
	 * @param appendDebitCredit
	 *            append debit credit column to value column label
	 */
	ValueExplorerColumn(boolean appendDebitCredit) {
		// With debit/credit appended, the label spans 2 columns, covering the value and
		// debit/credit columns; otherwise it spans 1.
		labelSpanning = (appendDebitCredit) ? 2 : 1;
	}

	@Override
	public int getColumnWidth(int configuredValue) {
		// For example, a configured width of 25 becomes 40, while 120 stays 120.
		return Math.max(configuredValue, 40);
	}

	@Override
	public LNCellFormat getCellFormat(LNCellFormat format, Object node, CubeContext cubeContext) {
		InstanceDocumentValueManager vm = cubeContext.getValueManager();

		if (node instanceof ConceptElement) {
			return createCellFormat((ConceptElement) node, vm);
		} else if (node instanceof AdditionalChildrenNode) {
			AdditionalChildrenNode additionalChildrenNode = (AdditionalChildrenNode) node;
			FieldKey fieldKey = InstanceDocumentValueManager.createFieldKey(additionalChildrenNode.getField(),
					additionalChildrenNode.getAccountChildKey());
			// An editable additional child entry uses the first decimal debit/credit format for
			// the field's decimals. Other entries fall back to the field's own format.
			if (InstanceDocumentEditorUtil.isExplorerEditableEntry(vm, fieldKey)) {
				return DecimalDebitCreditValueEditor.getCellFormatList(
								InstanceDocumentEditorUtil.getDecimals(vm, additionalChildrenNode.getField())).get(0);
			}
			return createCellFormat(additionalChildrenNode.getField(), vm);
		}
		return format;
	}

	@Override
	public Object getColumnLabel() {
		return UIText.DE("Wert");
	}

	@Override
	public int getColumnLabelSpanning() {
		return labelSpanning;
	}

	@Override
	public Object getDataItem(Object node, CubeContext context) {
		ConceptElement conceptElement = CubeContext.getField(node);
		InstanceDocumentValueManager vm = context.getValueManager();
		// The field is resolved from the node first. A plain element reads the explorer-specific
		// display value, while an additional child reads the ordinary display value under its
		// account-child key.
		if (node instanceof ConceptElement) {
			FieldKey key = InstanceDocumentValueManager.createFieldKey(conceptElement);
			return vm.read().getDisplayValueForExplorerColumn(key);
		} else if (node instanceof AdditionalChildrenNode) {
			return vm.read().getDisplayValue(InstanceDocumentValueManager.createFieldKey(conceptElement,
					((AdditionalChildrenNode) node).getAccountChildKey()));
		}
		return null;
	}

	@Override
	public boolean setDataItem(Object o, Object aValue, CubeContext context) {
		InstanceDocumentValueManager vm = context.getValueManager();
		if (o instanceof ConceptElement) {
			ConceptElement conceptElement = (ConceptElement) o;

			boolean result = vm.write().setDisplayValue(InstanceDocumentValueManager.createFieldKey(conceptElement),
					aValue);
			// For a plain element, the change event fires whether or not the write succeeded.
			vm.fireValueEntryChanged(conceptElement.getElementID(), null,
					AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
			return result;
		} else if (o instanceof AdditionalChildrenNode) {
			AdditionalChildrenNode additionalChildrenNode = (AdditionalChildrenNode) o;
			FieldKey fieldKey = InstanceDocumentValueManager.createFieldKey(additionalChildrenNode.getField(),
					additionalChildrenNode.getAccountChildKey());
			// only editable entries of fields are written
			if (InstanceDocumentEditorUtil.isExplorerEditableEntry(vm, fieldKey) && Objects.requireNonNull(
					CubeContext.getField(o)).getFieldType().isField()) {
				// The write key also carries the field's dimension UUIDs in list order and a
				// trailing 0, unlike the key used for reading. Unlike the plain-element branch,
				// the event fires only after a successful write.
				List dimensionParts = additionalChildrenNode.getField().getDimensionList().stream()
						.map(DOMNode::getUUID)
						.collect(Collectors.toList());
				boolean result = vm.write().setDisplayValue(
						InstanceDocumentValueManager.createFieldKey(additionalChildrenNode.getField(),
						additionalChildrenNode.getAccountChildKey(), dimensionParts, 0), aValue);
				if (result) {
					vm.fireValueEntryChanged(additionalChildrenNode.getField().getElementID(), null,
							AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
				}
				return result;
			}
		}
		return false;
	}

	@Override
	public LNTableCellType getCellType(Object node, CubeContext context) {
		if (node instanceof ConceptElement) {
			ConceptElement conceptElement = (ConceptElement) node;
			final DataType dataType = conceptElement.getDataType();
			return dataType != null ? dataType.getCellType(InstanceDocumentEditorUtil.getDecimals(
					context.getValueManager(), conceptElement)) : null;
		} else if (node instanceof AdditionalChildrenNode) {
			// An additional child takes the cell type of its field by recursing with the field as
			// the node.
			return getCellType(((AdditionalChildrenNode) node).getField(), context);
		}
		return null;
	}

	@Nullable
	private LNCellFormat createCellFormat(ConceptElement conceptElement, InstanceDocumentValueManager vm) {
		final List<LNCellFormat> cellFormats = findCellFormats(conceptElement, vm);
		// With no registered formats the method returns null, which ExplorerCellFormatModel passes
		// on as "no format".
		if (cellFormats.isEmpty()) {
			return null;
		}

		// Only the first registered format is used, and it is cloned so the alignment and editor
		// changes below do not touch the manager's list.
		final LNCellFormat cellFormat = cellFormats.get(0).cloneFormat();
		// by default for editor & viewer
		cellFormat.setHorizontalAlignment(3);

		final DataType dataType = conceptElement.getDataType();
		if (dataType != null) {
			// date time fields get their own alignment
			if (conceptElement.getDataType().getGroup() == DataType.DataTypeGroup.DATE_TIME) {
				cellFormat.setHorizontalAlignment(1);
			}
			// true/false, single choice & text fields get their own alignment
			if (conceptElement.getDataType().equals(DataType.TRUE_FALSE) || conceptElement.getDataType().equals(
					DataType.SINGLE_CHOICE) || conceptElement.getDataType().getGroup() == DataType.DataTypeGroup.TEXT) {
				// This runs after the date/time check, so if both apply, this alignment wins.
				cellFormat.setHorizontalAlignment(2);
			}

			// Editors are removed only when a data type is set. Elements whose field type is not a
			// plain field, such as formulas, then become read-only in this column.
			if (!conceptElement.getFieldType().isField()) {
				cellFormat.setCellEditor(null);
			}
		}

		return cellFormat;
	}

	private List<LNCellFormat> findCellFormats(ConceptElement conceptElement, InstanceDocumentValueManager vm) {
		// The boolean argument is passed as true for every lookup from this column.
		return vm.read().getCellFormatList(
				InstanceDocumentValueManager.createFieldKey(conceptElement), true);
	}
}
