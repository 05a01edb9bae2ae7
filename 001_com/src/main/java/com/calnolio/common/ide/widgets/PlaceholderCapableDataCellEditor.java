/*
 * Edits a property that holds either a typed value or a field used as a placeholder. The cell
 * itself only shows a label, with text and icon taken from CellContentFormatter; editing goes
 * through showDialog, which builds a PlaceholderChooser and shows it in a modal OK/Cancel dialog.
 * While the placeholder option is selected and no field has been picked, OK is refused with the
 * search hint. On confirmation a new property is built from the edited one, and the value or the
 * field is set on it, depending on which radio button is selected. A missing property or a cancel
 * gives a result with no property.
 */
package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.util.PlaceholderCapableDataProperty;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.search.SearchConfiguration;
import com.calnolio.common.ide.search.dialog.IDESearchDialogs;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Cell editor for a {@link PlaceholderCapableDataProperty}: the cell holds either a value of the
 * property's type or a placeholder, i.e. a field whose value is taken at run time. Editing opens a
 * dialog to type the value or to pick the field; its result is a new property (a copy of the
 * edited one), which the column hands to its row and then kills.
 */
public class PlaceholderCapableDataCellEditor extends ComplexDataCellEditor<PlaceholderCapableDataProperty> {

	/**
	 * Only fields can serve as placeholders.
	 */
	private static final SearchConfiguration PLACEHOLDER_SEARCH = new SearchConfiguration(NodeClassType.FIELD, null,
			node -> node instanceof IDEFieldNode, null, UIText.DE("Bitte wählen Sie ein Feld als Platzhalter!"));

	/**
	 * Source of the node resolver, of the dialog owner and of the IDE panel whose current node
	 * scopes the field search.
	 */
	private final IDEContext context;

	public PlaceholderCapableDataCellEditor(IDEContext context) {
		super(context);
		this.context = context;
	}

	@Override
	protected PlaceholderCapableDataProperty getValidContent(Object content) {
		// Any other content, null included, counts as no property.
		return content instanceof PlaceholderCapableDataProperty ? (PlaceholderCapableDataProperty) content : null;
	}

	@Override
	public boolean isComplexDataEditor(Object content) {
		// Value and placeholder are chosen in the dialog, never typed into the cell.
		return false;
	}

	@Override
	protected boolean isInComplexMode() {
		return false;
	}

	@Override
	public JComponent getEditorComponent(Object content) {
		PlaceholderCapableDataProperty property = getValidContent(content);
		if (property == null) {
			return LNLabel.createEmptyText();
		}
		// A new formatter is built on each call with the current node resolver, so a renamed or
		// deleted field shows up at once.
		CellContentFormatter formatter = new CellContentFormatter(context.getExternalAccessManager().getNodeResolver());
		LNLabel label = LNLabel.createText(Text.safeValueOf(formatter.toString(property)));
		Symbol symbol = formatter.getSymbol(property);
		// A NIL symbol means no icon, and the label then shows text only.
		if (!symbol.equals(Symbol.NIL)) {
			label.setIcon(IconService.get().createIcon(symbol));
		}
		return label;
	}

	@Override
	protected ComplexDataResult<PlaceholderCapableDataProperty> showDialog(UIContext uiContext, @NotNull Data name,
			Mode editorMode, boolean blockShowComplex, PlaceholderCapableDataProperty preSelected) {
		// Without a property there is nothing to edit, so the result matches the one returned for
		// a canceled dialog.
		if (preSelected == null) {
			return new ComplexDataResult<>(true, null);
		}
		NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
		// The field may not resolve; the chooser then starts with no field, and OK is refused
		// until a new field is picked or the value option is chosen.
		IDEFieldNode currentPlaceholder = preSelected.isPlaceholderSet() ? preSelected.getPlaceholder(nodeResolver) : null;
		PlaceholderChooser chooser = new PlaceholderChooser(preSelected, currentPlaceholder);

		XOKCancelDialog dialog = DialogBuilder.forOKCancel(context)
				.owner(context)
				.title(name.isNIL() ? UIText.DE("Wert oder Platzhalter festlegen") : name)
				.content(chooser.panel)
				.modal(true)
				.onCommit(proceed -> {
					// A placeholder must have been picked before the dialog can be confirmed.
					if (chooser.placeholderButton.isSelected() && chooser.placeholder == null) {
						// The dialog stays open because proceed is not run.
						LNOptionPane.showErrorMessage(chooser.panel, Text.NIL, PLACEHOLDER_SEARCH.getHintMessage());
					} else {
						proceed.run();
					}
				})
				.create();
		dialog.show();
		if (dialog.isCanceled()) {
			return new ComplexDataResult<>(true, null);
		}

		// preSelected itself is not changed here; only the new property receives the chosen side.
		PlaceholderCapableDataProperty result = new PlaceholderCapableDataProperty(preSelected, nodeResolver);
		// Only the radio button decides: if a field was picked and the user then switched back to
		// "Wert", the field is ignored and the value field's data is set.
		if (chooser.placeholderButton.isSelected()) {
			result.setPlaceholder(chooser.placeholder, nodeResolver);
		} else {
			result.setData(chooser.valueField.getData(), nodeResolver);
		}
		return new ComplexDataResult<>(false, result);
	}

	/**
	 * The content of the dialog: "Wert" with a field for the value, "Platzhalter" with the chosen
	 * field and a link to search for another one. Only the part of the selected option is usable.
	 */
	private final class PlaceholderChooser {

		private final FormPanel panel = new FormPanel(true);
		private final LNRadioButton valueButton;
		private final LNRadioButton placeholderButton;
		private final DataField valueField;
		private final LNLabel placeholderLabel = LNLabel.createEmptyText();
		private final LNHyperlink chooseLink = new LNHyperlink(UIText.DE("Feld auswählen..."));
		/**
		 * Starts as the current placeholder and is replaced only by a successful search.
		 */
		private IDEFieldNode placeholder;

		private PlaceholderChooser(PlaceholderCapableDataProperty property, IDEFieldNode placeholder) {
			this.placeholder = placeholder;
			// The initial selection mirrors the property: a property with a placeholder opens with
			// "Platzhalter" selected.
			boolean usePlaceholder = property.isPlaceholderSet();
			valueButton = new LNRadioButton(UIText.DE("Wert"), !usePlaceholder);
			placeholderButton = new LNRadioButton(UIText.DE("Platzhalter"), usePlaceholder);
			ButtonGroup group = new ButtonGroup();
			group.add(valueButton);
			group.add(placeholderButton);

			// The value field is typed and filled from the property's data even when a placeholder
			// is set, so switching to "Wert" shows the stored value.
			valueField = new DataField(context, property.getData().getDataType());
			valueField.setData(property.getData());
			updatePlaceholderLabel();

			chooseLink.addActionListener(event -> choosePlaceholder());
			valueButton.addItemListener(event -> updateUsability());
			placeholderButton.addItemListener(event -> updateUsability());
			// The buttons got their selection before the listeners were added, so the initial
			// usability has to be set by this explicit call.
			updateUsability();

			// Column 0 holds the radio buttons; column 1 holds the value field, the placeholder
			// label and, on a row of its own, the search link; only column 1 takes spare width.
			panel.add(0, 0, valueButton, FormPanel.WEST);
			panel.add(1, 0, valueField, FormPanel.HORIZONTAL_FILL);
			panel.add(0, 1, placeholderButton, FormPanel.WEST);
			panel.add(1, 1, placeholderLabel, FormPanel.WEST);
			panel.add(1, 2, chooseLink, FormPanel.WEST);
			panel.addColToFillIfSpaceAvailable(1);
		}

		private void choosePlaceholder() {
			// The node currently shown in the IDE panel is passed as owner of the search, and the
			// current field is preselected.
			IDENode owner = context.getIDEPanel().propCurrentNode().get();
			ComplexDataResult<Object> result = IDESearchDialogs.showNodeDialog(context, owner, PLACEHOLDER_SEARCH, false,
					false, placeholder);
			// A canceled search, or a result that is not a field, keeps the previous choice.
			if (!result.wasDialogCanceled() && result.getResult() instanceof IDEFieldNode) {
				placeholder = (IDEFieldNode) result.getResult();
				updatePlaceholderLabel();
			}
		}

		private void updatePlaceholderLabel() {
			if (placeholder == null) {
				placeholderLabel.setText(UIText.DE("(kein Feld gewählt)"));
				placeholderLabel.setIcon(null);
			} else {
				placeholderLabel.setText(placeholder.getNodeName());
				placeholderLabel.setIcon(IconService.get().createIcon(placeholder.getSymbol()));
			}
		}

		private void updateUsability() {
			// The placeholder label stays visible either way; only the value field and the search
			// link are switched.
			valueField.setUsable(valueButton.isSelected());
			chooseLink.setEnabled(placeholderButton.isSelected());
		}
	}

	/**
	 * Formatter for cells holding a {@link PlaceholderCapableDataProperty}: a placeholder is shown
	 * with the name and symbol of its field (or as unavailable if the field is gone), a value as
	 * the default formatter shows it.
	 */
	public static class CellContentFormatter extends DefaultLNCellContentFormatter {

		private final NodeResolver nodeResolver;

		public CellContentFormatter(NodeResolver nodeResolver) {
			this.nodeResolver = nodeResolver;
		}

		@Override
		public String toString(Object content) {
			if (content instanceof PlaceholderCapableDataProperty) {
				PlaceholderCapableDataProperty property = (PlaceholderCapableDataProperty) content;
				// A set placeholder wins over the data, and a field that no longer resolves is
				// shown with the unavailable text.
				if (property.isPlaceholderSet()) {
					IDEFieldNode field = property.getPlaceholder(nodeResolver);
					return field == null ? DisplayDataFormatContextManager.toDisplayString(IDEReferenceCellEditor.UNAVAILABLE_ELEMENT_TEXT)
							: field.getNodeName().stringValue();
				}
				// The contained data is formatted, not the property object.
				return super.toString(property.getData());
			}
			return super.toString(content);
		}

		@Override
		public Symbol getSymbol(Object content) {
			if (content instanceof PlaceholderCapableDataProperty) {
				PlaceholderCapableDataProperty property = (PlaceholderCapableDataProperty) content;
				if (property.isPlaceholderSet()) {
					IDEFieldNode field = property.getPlaceholder(nodeResolver);
					// Resolves the field just as toString does, so text and icon agree, including
					// the unavailable case.
					return field == null ? IDEReferenceCellEditor.UNAVAILABLE_ELEMENT_SYMBOL : field.getSymbol();
				}
				return super.getSymbol(property.getData());
			}
			return super.getSymbol(content);
		}
	}
}
