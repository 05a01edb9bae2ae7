/*
 * Backs a list editor whose rows are DOMOperations and whose eight columns are: operation type,
 * request requirement, request element, request supplement, response element, response supplement,
 * short description and details. getValue and setValue map each column index to the operation's
 * getters and setters, and setValue fires a model change after every write. getCellFormat picks a
 * format or null per cell from the row's operation type and requirement, reusing formats whose
 * cell editors initCellEditors builds once in the constructor. The element and supplement editors
 * are wrapped with rowIndexProvider, which translates table indexes through the base class's index
 * handler. The readOnly flag blocks inserting rows and changing a row's operation type.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.OperationSupplement;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.repository.elements.resource.AbstractResourceElement;
import com.calnolio.common.dom.repository.elements.resource.DOMOperation;
import com.calnolio.common.dom.repository.sections.ListEditorIndexesCellEditorWrapper;
import com.calnolio.common.dom.repository.sections.OperationSupplementWrapper;
import com.calnolio.common.dom.repository.util.RestEditorCellTypeUtil;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldUtil;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.ui.HTMLEditorCellEditor;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.EnumSet;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.OperationType;

import org.jetbrains.annotations.NotNull;

/**
 * ListEditorModel for lists containing repository {@link DOMOperation}s.
 */
class DOMOperationListEditorModel extends AbstractPanelModelListEditorModel<DOMOperation> {

	/**
	 * Message prefix for the IllegalArgumentException thrown when a column lies outside 0 to 7.
	 */
	private static final String INVALID_COLUMN_MESSAGE = "invalid column index: ";

	private final @NotNull DOMUIContext uiContext;
	private final @NotNull DOMDPSectionModel sectionModel;
	/**
	 * Each field is its own clone so it can carry its own cell editor; these instances are shared
	 * by all rows.
	 */
	private final LNCellFormat operationTypeFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final LNCellFormat requirementFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final LNCellFormat requestElementFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final LNCellFormat responseElementFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final LNCellFormat supplementFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final boolean readOnly;
	/**
	 * Delegates to the base class's index handler on each call, so the wrapped editors always see
	 * the handler's current adjustment.
	 */
	private final ListEditorIndexesCellEditorWrapper.RowIndexProvider rowIndexProvider = new ListEditorIndexesCellEditorWrapper.RowIndexProvider() {
		@Override
		public boolean isEmptyRowIndex(final int aRow) {
			return getIndexHandler().isEmptyRowIndex(aRow);
		}

		@Override
		public int getRowIndex(final int aRow) {
			return getIndexHandler().getAdjustedRowIndex(aRow);
		}

		@Override
		public int getColumnIndex(final int aColumn) {
			return getIndexHandler().getAdjustedColumnIndex(aColumn);
		}
	};

	@SuppressWarnings("unchecked")
	DOMOperationListEditorModel(final @NotNull DOMUIContext uiContext, final @NotNull DOMDPSectionModel sectionModel, final String aMasterHeader, final boolean isReadOnly) {
		// The 8 matches columns 0 to 7 handled by getValue, setValue, getCellFormat and
		// getColumnLabel.
		super(sectionModel, 0, 8, RestEditorCellTypeUtil.OPERATION_CELL_TYPE, aMasterHeader);
		this.uiContext = uiContext;
		this.sectionModel = sectionModel;
		this.readOnly = isReadOnly;
		// Must run after readOnly and sectionModel are assigned, because initCellEditors reads
		// both and binds the element validators to the node current at this moment.
		initCellEditors();
	}

	public void clearList() {
		getList().clear();
		fireModelChanged();
	}

	@Override
	public boolean isMasterColumnValueInsertable(final Object aValue) {

		if (readOnly) {
			return false;
		}

		// do not allow 'execute'
		if (!(aValue instanceof OperationType) || aValue == OperationType.EXECUTE) {
			return false;
		}

		final OperationType value = (OperationType) aValue;

		// each operation type may only appear once
		for (final DOMOperation operation : getList()) {
			if (operation.getOperationType() == value) {
				return false;
			}
		}

		return true;
	}

	@Override
	public void insertRow(final int row, final Object aMasterValue) {
		final OperationType opType = (OperationType) aMasterValue;
		// The cast throws ClassCastException for anything but an OperationType;
		// isMasterColumnValueInsertable accepts only OperationType values other than EXECUTE.
		getList().add(row, new DOMOperation(opType, sectionModel.getCurrentNode()));
		fireModelChanged();
	}

	@Override
	public final Object getValue(final int row, final int column) {
		final DOMOperation op = getList().get(row);

		// The supplement columns return a new OperationSupplementWrapper on every call rather than
		// the raw supplement.
		return switch (column) {
			case 0 -> op.getOperationType();
			case 1 -> op.getOperationRequirement();
			case 2 -> op.getRequestElementNode();
			case 3 -> new OperationSupplementWrapper(op.getRequestOperationSupplement());
			case 4 -> op.getResponseElementNode();
			case 5 -> new OperationSupplementWrapper(op.getResponseOperationSupplement());
			case 6 -> op.getShortDescription();
			case 7 -> op.getDetails();
			default -> throw new IllegalArgumentException(INVALID_COLUMN_MESSAGE + column + "!");
		};
	}

	@Override
	public void setValue(final int row, final int column, final Object value) {
		final DOMOperation op = getList().get(row);

		switch (column) {
			// In read-only mode, or for EXECUTE, the type is left unchanged, yet fireModelChanged
			// still runs below.
			case 0 -> {
				if (!readOnly) {
					final OperationType newOpType = (OperationType) value;
					if (newOpType != OperationType.EXECUTE) {
						op.setOperation(newOpType, sectionModel.getCurrentNode());
					}
				}
			}
			// Only request-enabled types accept a requirement; a null value is stored as
			// FORBIDDEN.
			case 1 -> {
				if (op.getOperationType().isRequestEnabled()) {
					if (value != null) {
						op.setOperationRequirement((OperationRequirement) value);
					} else {
						op.setOperationRequirement(OperationRequirement.FORBIDDEN);
					}
				}
			}
			case 2 -> {
				if (op.getOperationType().isRequestEnabled()) {
					op.setRequestElement((RepositoryTypeFieldNode) value, this.uiContext);
				}
			}
			case 3 -> {
				// Skipped when the type has no request, or when clearing to null while the request
				// element is a resource; for example null on a resource-backed request leaves the
				// supplement as it was.
				if (!op.getOperationType().isRequestEnabled() || value == null && op.getRequestElementNode().getDelegateElement() instanceof AbstractResourceElement) {
					break;
				}
				op.setRequestOperationSupplement(value != null ? ((OperationSupplementWrapper) value).getOperationSupplement() : null);
			}
			case 4 -> {
				if (op.getOperationType().isResponseEnabled()) {
					op.setResponseElement((RepositoryTypeFieldNode) value, this.uiContext);
				}
			}
			case 5 -> {
				if (!op.getOperationType().isResponseEnabled() || value == null && op.getResponseElementNode().getDelegateElement() instanceof AbstractResourceElement) {
					break;
				}
				// The value may arrive unwrapped, as the shared supplementFormat editor lists raw
				// OperationSupplement values, or as an OperationSupplementWrapper from getValue or
				// the per-resource editors.
				if (value instanceof OperationSupplement) {
					op.setResponseOperationSupplement((OperationSupplement) value);
				} else {
					op.setResponseOperationSupplement(value != null ? ((OperationSupplementWrapper) value).getOperationSupplement() : null);
				}
			}
			case 6 -> op.setShortDescription((String) value);
			case 7 -> op.setDetails((MediaDocument) value);
			default -> throw new IllegalArgumentException(INVALID_COLUMN_MESSAGE + column + "!");
		}

		// Fires for every column, including writes that the checks above skipped.
		fireModelChanged();
	}

	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		// Same format as column 0, so an empty row offers the same operation choices.
		return operationTypeFormat.cloneFormat();
	}

	@Override
	public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
		return RestEditorCellTypeUtil.OPERATION_CELL_TYPE;
	}

	@Override
	public LNCellFormat getCellFormat(final int row, final int column) {
		final DOMOperation op = getList().get(row);
		return switch (column) {
			case 0 -> operationTypeFormat.cloneFormat();
			case 1 -> {
				// UPDATE gets a null format here even though its request is enabled.
				if (op.getOperationType().isRequestEnabled()) {
					yield op.getOperationType() != OperationType.UPDATE ? requirementFormat.cloneFormat() : null;
				}
				yield null;
			}
			case 2 -> {
				if (op.getOperationType().isRequestEnabled()) {
					// The request element gets the shared format only when the requirement is not
					// FORBIDDEN.
					yield op.getOperationRequirement() != OperationRequirement.FORBIDDEN ? requestElementFormat : null;
				}
				yield null;
			}
			case 3 -> {
				if (op.getOperationType().isRequestEnabled()) {
					final RepositoryTypeFieldNode request = op.getRequestElementNode();
					if (request != null) {
						// Choices come from the request node, and getValue for column 2 supplies
						// that node so the CONTENT check can inspect its resource.
						yield createSupplementCellFormat(OperationSupplementWrapper.createWrappersFor(request.getChoosableOperationSupplements()), (RepositoryTypeFieldNode) getValue(row, column - 1));
					}
				}
				yield null;
			}
			case 4 -> {
				if (op.getOperationType().isResponseEnabled()) {
					// CREATE uses the editor validated by ActiveResourceValidator; other
					// response-enabled types share the request editor validated by
					// DataTypeOrResourceValidator.
					yield op.getOperationType().equals(OperationType.CREATE) ? responseElementFormat : requestElementFormat;
				}
				yield null;
			}
			case 5 -> {
				// create-operation has no suppliment at index 5
				if (op.getOperationType().isResponseEnabled()) {
					final RepositoryTypeFieldNode response = op.getResponseElementNode();
					if (response != null && op.getOperationType() != OperationType.CREATE) {
						if (response.getDelegateElement() instanceof AbstractResourceElement) {
							// A resource response gets a fresh format listing that resource's
							// choosable supplements; any other response falls through to
							// supplementFormat, which offers only MULTIPLE.
							yield createSupplementCellFormat(OperationSupplementWrapper.createWrappersFor(response.getChoosableOperationSupplements()), (RepositoryTypeFieldNode) getValue(row, column - 1));
						}
						yield supplementFormat;
					}
				}
				yield null;
			}
			case 6 -> DataTypeCellFormatFactory.STRING_FORMAT_LEFT.cloneFormat();
			case 7 -> {
				final LNCellFormat detailsFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
				// A new HTMLEditorCellEditor is created on every call rather than shared.
				detailsFormat.setCellEditor(new HTMLEditorCellEditor(this.uiContext));
				yield detailsFormat;
			}
			default -> throw new IllegalArgumentException(INVALID_COLUMN_MESSAGE + column + "!");
		};
	}

	@Override
	public LNTableCellType getCellType(final int aRowIndex, final int aColumnIndex) {
		// The type depends only on the column, unlike getCellFormat.
		return switch (aColumnIndex) {
			case 0 -> RestEditorCellTypeUtil.OPERATION_CELL_TYPE;
			case 1 -> RestEditorCellTypeUtil.OP_REQUIREMENT_CELL_TYPE;
			case 2, 4 -> RestEditorCellTypeUtil.DATA_TYPE_AND_RESOURCE_CELL_TYPE;
			case 3, 5 -> RestEditorCellTypeUtil.OP_SUPPLEMENT_CELL_TYPE;
			case 6 -> LNTableCellType.STRING_CELL_TYPE;
			case 7 -> RestEditorCellTypeUtil.DETAILS_CELL_TYPE;
			default -> throw new IllegalStateException("invalid column-index: " + aColumnIndex);
		};
	}

	@Override
	public int getColumnLabelCellSpanning(final int aRowIndex, final int aColumnIndex) {
		int span = 1;
		// The index compared is aRowIndex; values 1 and 4 match the first columns of the Request
		// group (1 to 3, span 3) and the Response group (4 and 5, span 2).
		if (aRowIndex == 1) {
			span = 3;
		} else if (aRowIndex == 4) {
			span = 2;
		}
		return span;
	}

	@Override
	public @NotNull UIText getColumnLabel(final int column, final int labelRow) {
		// Cases 0 to 7 follow the column layout.
		return switch (column) {
			// The label ignores labelRow and depends only on the column.
			case 0 -> UIText.DE("Operation");
			case 1, 2, 3 -> UIText.DE("Request");
			case 4, 5 -> UIText.DE("Response");
			case 6 -> UIText.DE("Beschreibung");
			case 7 -> UIText.DE("Details");
			default -> throw new IllegalArgumentException(INVALID_COLUMN_MESSAGE + column + "!");
		};
	}

	@Override
	public AbstractDOMNode getNavigationTargetNode(final int aRowIndex, final int aColumnIndex) {
		// A negative row has no backing operation, so there is nothing to navigate to.
		if (aRowIndex < 0) {
			return null;
		}

		final DOMOperation op = getList().get(aRowIndex);
		Object target;
		// Only the element columns 2 and 4 navigate, and only when the node's delegate is an
		// AbstractDOMNode.
		if (aColumnIndex == 2 && op.getRequestElementNode() != null) {
			target = op.getRequestElementNode().getDelegateElement();
		} else if (aColumnIndex == 4 && op.getResponseElementNode() != null) {
			target = op.getResponseElementNode().getDelegateElement();
		} else {
			target = null;
		}

		return target instanceof AbstractDOMNode ? (AbstractDOMNode) target : null;
	}

	@SuppressWarnings("unchecked")
	private void initCellEditors() {

		// setup cell editors
		supplementFormat.setCellEditor(new ListSelectionField(EnumSet.of(OperationSupplement.MULTIPLE).toArray()));
		// EXECUTE is left out to match isMasterColumnValueInsertable and setValue; in read-only
		// mode the operation type format gets no editor at all.
		if (!readOnly) {
			operationTypeFormat.setCellEditor(new ListSelectionField(EnumSet.of(OperationType.CREATE, OperationType.READ, OperationType.UPDATE, OperationType.DELETE).toArray()));
		}
		// Every requirement value is selectable, including FORBIDDEN, which turns off the request
		// element cell.
		requirementFormat.setCellEditor(new ListSelectionField(OperationRequirement.values()));

		// Both selection fields and their validators are bound to the node current at construction
		// and are not rebuilt later.
		final var requestSelectionField = RepositoryTypeFieldUtil.createRepositoryAllTypesSelectionField(this.sectionModel.getCurrentNode(), new DataTypeOrResourceValidator(this.sectionModel.getCurrentNode()));
		// Wrapping with rowIndexProvider lets the field resolve the adjusted row and column of the
		// cell being edited.
		final var requestWrapperCellEditor = new ListEditorIndexesCellEditorWrapper(requestSelectionField, rowIndexProvider);
		requestElementFormat.setCellEditor(requestWrapperCellEditor);

		final var responseSelectionField = RepositoryTypeFieldUtil.createRepositoryAllTypesSelectionField(this.sectionModel.getCurrentNode(), new ActiveResourceValidator(this.sectionModel.getCurrentNode()));
		final var responseWrapperCellEditor = new ListEditorIndexesCellEditorWrapper(responseSelectionField, rowIndexProvider);
		responseElementFormat.setCellEditor(responseWrapperCellEditor);
	}

	/**
	 * Builds a new format per call, so each supplement cell carries its own choices and its own
	 * reference to the element node from the neighbouring column.
	 */
	private LNCellFormat createSupplementCellFormat(final Object[] choosableSupplements, final RepositoryTypeFieldNode choosedField) {
		final LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		// The listener runs on selection and reads the editor from format at that time, which is
		// the wrapper set below; choosing CONTENT for a resource without content throws
		// SelectionException.
		final ListSelectionField primSelectionField = new ListSelectionField(choosableSupplements, value -> {
			final ListEditorIndexesCellEditorWrapper wrapper = (ListEditorIndexesCellEditorWrapper) format.getCellEditor();
			// check if the 'content' supplement was selected for a resource with no content
			if (wrapper != null && value == OperationSupplement.CONTENT) {
				if (!((AbstractResourceElement) choosedField.getDelegateElement()).hasContent()) {
					throw new SelectionException((Data) UIText.DE("Für die gewählte Ressource ist kein Inhalt definiert!"));
				}
			}

		});
		final ListEditorIndexesCellEditorWrapper wrapperCellEditor = new ListEditorIndexesCellEditorWrapper(primSelectionField, rowIndexProvider);

		// Set after the listener is created, yet before any selection can occur, so the listener's
		// lookup finds this wrapper.
		format.setCellEditor(wrapperCellEditor);
		return format;
	}
}
