/*
 * Shows an OK/Cancel dialog with a list editor for one script table element and returns the edited
 * table together with the cancel flag. showDialog creates the builder, calls setData to choose the
 * working table and place the editor in the root panel, then builds and shows the dialog. The
 * editor reads and writes tables through a data provider that routes every table access to the
 * table field, so that field is the state the editor and getData share.
 */
package com.calnolio.common.dom.dashboard.sections.actionpanels;

import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.ScriptTableDefaultListEditorModel;
import com.calnolio.common.dom.dashboard.widgets.helper.valuesource.ColumnValueSourceBuilderHelper;
import com.calnolio.common.dom.script.ScriptDataProvider;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.Collections;
import java.util.HashMap;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.ui_data.geom.Size;
import ln.ui_x.dialog.OKCancelDialogBuilder;
import ln.ui_x.dialog.XOKCancelDialog;

import org.jetbrains.annotations.NotNull;

final class ScriptTableDialogBuilder extends AbstractComplexDataDialogBuilder<ScriptTable> {

	/**
	 * Element whose current value is copied and emptied when no usable table is given, and whose
	 * root node backs the data provider.
	 */
	private final ScriptTableElement element;

	/**
	 * Working table, set by setData, replaced with a copy whenever the editor sets a value, and
	 * returned by getData.
	 */
	private ScriptTable table;

	public static ComplexDataResult<ScriptTable> showDialog(
		final UIContext uiContext, @NotNull final Data titleComponent,
		final boolean refreshInDialog, final Mode mode, final ScriptTableElement scriptTable,
		final ScriptTable value) {
		final ScriptTableDialogBuilder scriptTableDialogBuilder = new ScriptTableDialogBuilder(
				uiContext, mode, scriptTable);
		// setData runs first so the editor is already in the root panel before the dialog is
		// built.
		scriptTableDialogBuilder.setData(value);
		final OKCancelDialogBuilder builder = (OKCancelDialogBuilder) scriptTableDialogBuilder
				.getBuilder(uiContext, titleComponent, mode, refreshInDialog)
				.minimumSizeFunction(shownDialog -> Size.valueOf(300, 300));
		final XOKCancelDialog dialog = builder.create();
		dialog.show();
		// Read after show returns; the current table is returned even when the dialog was
		// cancelled.
		return new ComplexDataResult<>(dialog.isCanceled(), scriptTableDialogBuilder.getData());
	}

	private ScriptTableDialogBuilder(final UIContext uiContext, final Mode mode, final ScriptTableElement scriptTableElement) {
		super(uiContext, mode);
		this.element = scriptTableElement;
	}

	@Override
	protected void setData(final ScriptTable value) {
		if (value == null) {
			table = element.getValue().createCopy();
			table.clear();
		} else if (value.size() == 0) {
			table = element.getValue().createCopy(); // create an empty copy
			table.clear();
		} else {
			// A non-empty value becomes the working table itself until the editor sets a new
			// value, which replaces the field with a copy.
			table = value; // use the value itself
		}
		// The provider is created only after table is assigned, because its overrides read that
		// field for every table lookup.
		DOMVariableDataProvider dataProvider = createVariableDataProvider();
		ColumnValueSourceBuilderHelper columnValueSourceBuilderHelper = new ColumnValueSourceBuilderHelper(
				getUIContext(), dataProvider, element, Collections.emptySet());
		ListEditor scriptTableEditor = new ListEditor(new ScriptTableDefaultListEditorModel(dataProvider, columnValueSourceBuilderHelper, element));
		VerticalFormFlowLayout.createEmbeddedDefault(getRootPanel()).addRow(scriptTableEditor);
	}

	@Override
	protected ScriptTable getData() {
		return table;
	}

	private DOMVariableDataProvider createVariableDataProvider() {
		AbstractUIRootNode root = (AbstractUIRootNode) element.getDOMRootNode();
		return new ScriptDataProvider(root, new HashMap<>()) {
			@Override
			protected ScriptTable getScriptTableValue(final UUID uuid) {
				// Every UUID yields the same working table.
				return ScriptTableDialogBuilder.this.table;
			}

			@Override
			protected void setScriptTableValue(final UUID uuid, final ScriptTable newValue) {
				// A copy is stored so later changes to newValue do not reach the working table,
				// while listeners are notified with newValue itself.
				ScriptTableDialogBuilder.this.table = newValue.createCopy();
				fireModelChanged(uuid, newValue);
			}
		};
	}
}
