/*
 * Configures the plain input value source, where values are entered directly. It keeps no state
 * beyond the value source given to the base class, so the listener hooks, validation and XML
 * export do nothing, and isValid is always true. Input fields come from a factory fed with the
 * dashboard's UI context and data provider. Display values use the generic DataUtil conversion,
 * and data types come from the column. The show list and column labels are not supported and
 * throw.
 */
package com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder.AbstractInputFieldBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder.InputValueSourceInputFieldBuilderFactory;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.AbstractScriptTableBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.table.InputValueSourceScriptTableBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.xml.LNElement;

import calnolio.api.dashboard.fidataaccess.FICategory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InputValueSourceConfiguration extends AbstractValueSourceConfiguration {
	InputValueSourceConfiguration(final ValueSourceCapable.ValueSource valueSource) {
		super(valueSource);
	}

	InputValueSourceConfiguration(final DOMImportExportHandler importExportHandler, final LNElement xmlElement,
								  final ValueSourceCapable.ValueSource valueSource) {
		// The XML element is not read, since only the value source is kept, and doGetXMLElement
		// writes nothing back.
		super(valueSource);
	}

	@Override
	public void register(final Set<DOMNodeListener.Subject> subjects) {
		// empty
	}

	@Override
	public boolean subjectChanged(final DOMNodeListener.Subject subject) {
		// There are no registered subjects or referenced nodes, so no change or removal ever
		// affects this configuration.
		return false;
	}

	@Override
	public boolean nodeKilled(final AbstractDOMNode killedNode) {
		return false;
	}

	@Override
	public void validate(final List<Data> issues) {

	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	@NotNull
	public AbstractInputFieldBuilder getInputFieldBuilder(final InputFieldElement node, final DashboardUIContext uiContext) {
		return InputValueSourceInputFieldBuilderFactory.createBuilder(uiContext.getUIContext(), node, uiContext.getDataProvider());
	}

	@Override
	@NotNull
	public AbstractScriptTableBuilder getScriptTableBuilder(ScriptTableElement node) {
		return new InputValueSourceScriptTableBuilder(node);
	}

	@Override
	@NotNull
	public Object toDisplayValue(@NotNull DOMVariableDataProvider dataProv, @NotNull Data value) {
		return DataUtil.toDisplayableObject(value);
	}

	@SuppressWarnings("RefusedBequest")
	@Override
	@NotNull
	public Data getColumnLabel(int rowIndex, int columnIndex) {
		// Callers must check the value source first: getColumnLabel and getShowList throw
		// UnsupportedOperationException for input sources rather than returning an empty result.
		throw new UnsupportedOperationException("snh: getColumnLabel is not available for value source 'input'");
	}

	@Override
	@NotNull
	public List<Data> getShowList(@NotNull DOMVariableDataProvider dataProv) {
		throw new UnsupportedOperationException("snh: getShowList is not available for value source 'input'");
	}

	@Override
	@Nullable
	public FICategory getFICategory() {
		// Direct input has no FI category, so callers must handle null here.
		return null;
	}

	@Override
	public UserDefinedDataType getDataType(DataColumn column) {
		// Unlike the FI configuration, the data type is taken from the column itself.
		return column.getDataType();
	}

	@Override
	protected void doGetXMLElement(LNElement xmlElem) {
		// empty
	}
}
