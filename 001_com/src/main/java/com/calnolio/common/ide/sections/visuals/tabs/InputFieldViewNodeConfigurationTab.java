/*
 * Builds a configuration tab with one mandatory field-reference row stored under
 * "keyFieldNodeVisual" in the section model, where a predicate decides which field nodes may be
 * picked. Three factories differ only in that predicate: a set of allowed base data types, a
 * caller-given predicate, or the numeric-with-numeric-constraint test. The data-type constructor
 * turns its types into a predicate and chains to the predicate constructor.
 */
package com.calnolio.common.ide.sections.visuals.tabs;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.constraints.NumericDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class InputFieldViewNodeConfigurationTab extends AbstractIDEDetailPanelTab {

	/**
	 * The predicate is built per tab with the context, because it resolves user-defined data types
	 * through that context's node resolver.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO_CONSTRAINED_NUMERIC = (context, dpSectionModel) -> new InputFieldViewNodeConfigurationTab(context, dpSectionModel, numericConstraintPredicate(context));

	/**
	 * With no data types the predicate never matches, since the loop in matchesDataTypes finds
	 * nothing.
	 */
	public static IDEDetailPanelTab.TabMetaInfo createTabMetaInfo(DataType... dataTypes) {
		return (context, dpSectionModel) -> new InputFieldViewNodeConfigurationTab(context, dpSectionModel, dataTypes);
	}

	public static IDEDetailPanelTab.TabMetaInfo createTabMetaInfo(@NotNull Predicate<IDENode> fieldPredicate) {
		return (context, dpSectionModel) -> new InputFieldViewNodeConfigurationTab(context, dpSectionModel, fieldPredicate);
	}

	private InputFieldViewNodeConfigurationTab(
			@NotNull IDEContext context,
			@NotNull IDEDPSectionModel dpSectionModel,
			@NotNull DataType... dataTypes) {
		this(context, dpSectionModel, (node -> matchesDataTypes(node, dataTypes)));
	}

	private InputFieldViewNodeConfigurationTab(
			@NotNull IDEContext context,
			@NotNull IDEDPSectionModel dpSectionModel,
			@NotNull Predicate<IDENode> fieldNodeTypeRestraint) {
		super(context, dpSectionModel, UIText.DE("Konfiguration"), true);

		// The panel is mandatory, limited to IDEFieldNode classes and further filtered by the
		// given predicate, and writes the chosen field to the model under that key.
		NodeReferencePanel panel = new NodeReferencePanel.Builder(NodeReferencePanel.NodeReferencePanelMode.MANDATORY, NodeClassType.FIELD)
				.modelAndKey(dpSectionModel, "keyFieldNodeVisual")
				.nodeClasses(IDEFieldNode.class)
				.nodeConstraint(fieldNodeTypeRestraint)
				.build(context);

		addRow(UIText.DE("Feld:"), panel, FormAlignment.WEST);
	}

	/**
	 * True only for an IDEFieldNode whose base data type equals one of the given types under
	 * Util.equals. Example: types {A, B} and a field of base type B: the first pass misses, the
	 * second sets found and breaks, giving true; a non-field node gives false at once.
	 */
	private static boolean matchesDataTypes(IDENode node, DataType[] dataTypes) {
		if(node instanceof IDEFieldNode) {
			IDEFieldNode field = (IDEFieldNode) node;
			boolean found = false;
			for(DataType type : dataTypes) {
				if(Util.equals(field.getDataTypeBuilder().getBaseDataType(), type)) {
					found = true;
					break;
				}
			}
			return found;
		} else {
			return false;
		}
	}

	/**
	 * Passes a field only if its base type is a NumericDataType and the user-defined data type,
	 * resolved through the context's node resolver, has a NumericDataConstraint; a null base type
	 * or a non-field node gives false.
	 */
	private static Predicate<IDENode> numericConstraintPredicate(IDEContext context) {
		return (node -> {
			if((node instanceof IDEFieldNode)) {
				IDEFieldNode field = (IDEFieldNode) node;
				DataType baseDataType = field.getDataTypeBuilder().getBaseDataType();
				if(baseDataType != null && (baseDataType instanceof NumericData.NumericDataType)) {
					return (field.getDataTypeBuilder().getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver())
							.getConstraints() instanceof NumericDataConstraint);
				}
			}
			return false;
		});
	}


}
