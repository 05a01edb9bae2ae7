/*
 * Each constant wraps one row builder and forwards create and setRowKey to it. The static block
 * then hands every builder its own constant as row key. Builders are created once, when the enum
 * initialises, so one builder instance serves every create call for its key; builders that keep
 * fields therefore reuse them across panels.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;

import ln.base_data.i18n.UIText;

/**
 * Enum of all selectable row keys for the field panel. Each key delegates to its row builder and is assigned to it as
 * row key.
 */
public enum FieldRowKey implements RowBuilder {

	VALUE_SOURCE(new ValueSourceRowBuilder()),

	DATA_TYPE(new DataTypeSourceRowBuilder()),

	VALUE(new ValueRowBuilder()),

	/**
	 * True makes the task rows also react to the "keyIsConstant" flag.
	 */
	EXECUTE_TASK_ON_CHANGE(new ExecuteTaskOnChangeRowBuilder(true)),

	REMOVE_VALUE_ON_SAVE(new DropValuesRowBuilder()),

	CONSTANT(new ConstantFlagRowBuilder()),

	OPTIONAL_DECLARATION_VALUE(new OptionalDeclarationValueRowBuilder()),

	SYSTEM_VARIABLE(new SystemVariableRowBuilder()),

	/**
	 * Both reference rows use MANDATORY mode and differ only in node class, model key and caption.
	 */
	TABLE_REFERENCE(new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(NodeClassType.TABLE,
			"propTableReference", NodeReferencePanel.NodeReferencePanelMode.MANDATORY)
					.setCaption(UIText.DE("Tabelle:")))),

	TABLE_VIEW_REFERENCE(new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(NodeClassType.TABLE_VIEW,
			"keyTableViewNode", NodeReferencePanel.NodeReferencePanelMode.MANDATORY)
					.setCaption(UIText.DE("Ansicht auf Tabelle:")))),

	FI_CATEGORY_CONFIGURATION(new FICategoryConfigurationRowBuilderFactory());

	static {
		// Runs after all constants are constructed. A builder such as SystemVariableRowBuilder
		// stores the key and passes it to panel.addRow.
		for (final FieldRowKey rowKey : FieldRowKey.values()) {
			rowKey.setRowKey(rowKey);
		}

	}

	private final RowBuilder rowBuilder;

	private FieldRowKey(final RowBuilder pRowBuilder) {
		this.rowBuilder = pRowBuilder;
	}

	@Override
	public void create(final IDERowPanel panel, final IDEContext context, final IDEDPSectionModel model) {
		rowBuilder.create(panel, context, model);
	}

	@Override
	public void setRowKey(final Object pRowKey) {
		// Forwarded so the wrapped builder, not the enum, receives the key it uses when adding
		// rows.
		rowBuilder.setRowKey(pRowKey);
	}

}
