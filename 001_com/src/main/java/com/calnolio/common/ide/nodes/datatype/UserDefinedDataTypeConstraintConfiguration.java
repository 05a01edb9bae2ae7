/*
 * Declares the contract for constraint configurations: each reports its
 * ConstraintConfigurationType, builds a DataConstraint and can signal a node change. The nested
 * ConstraintType enum chooses between a value list and a value range, and the string constants
 * name the configuration properties shared by the configuration classes and the edit operations.
 * registerPropertyChangeOperations binds each property name to the getter and setter of the
 * configuration class that owns it.
 */
package com.calnolio.common.ide.nodes.datatype;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.configuration.ChangeNodeConfigurationDataOperation;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.sections.datatype.ValueListRowBuilder;

import ln.base_data.Data;
import ln.base_data.constraints.DataConstraint;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;

public interface UserDefinedDataTypeConstraintConfiguration extends NodeConfiguration {
	/**
	 * Persisted by name() elsewhere, since toString is overridden to return a localized display
	 * string.
	 */
	enum ConstraintType {
		VALUE_LIST(UIName.DE("Auswahl")),
		VALUE_RANGE(UIName.DE("Einschr\u00e4nkung"));

		private final UIName displayName;


		ConstraintType(UIName displayName) {
			this.displayName = displayName;
		}

		/**
		 * @return the display string of this constraint type's name.
		 */
		@Override
		public String toString() {
			// The result depends on the current display format context, so it cannot be used to
			// look up a constant.
			return DisplayDataFormatContextManager.toDisplayString((Data) displayName);
		}
	}

	/**
	 * Property keys used both in property maps and in the edit operations registered below.
	 */
	String PROPERTY_VALUE_LIST = "valueList";

	String PROPERTY_SHOW_DISPLAY_NAMES = "showDisplayNames";

	String PROPERTY_TEXT_LENGTH = "textLength";

	String PROPERTY_FILL_WITH_SPACES = "fillWithSpaces";

	String PROPERTY_MIN = "minValue";

	String PROPERTY_MAX = "maxValue";

	String PROPERTY_INCLUDE_MIN = "includeMinValue";

	String PROPERTY_INCLUDE_MAX = "includeMaxValue";

	String PROPERTY_SHOW_AS_PERCENT = "showAsPercent";

	ConstraintConfigurationType getConstraintType();

	/**
	 * UserDefinedDataIDENode calls this when it builds and caches its UserDefinedDataType.
	 */
	DataConstraint createDataConstraint();

	/**
	 * Called after a configuration is set on a node, both when an edit is applied and when it is
	 * undone.
	 */
	void fireNodeChanged(IDEContext context, AbstractIDENode node);


	/**
	 * Each ChangeNodeConfigurationDataOperation ties a property name to the getter and setter of
	 * the configuration class that defines that property. The min and max operations are
	 * registered through MinMaxConstraintConfiguration's accessors only.
	 */
	static void registerPropertyChangeOperations() {
		IDENodeEditController.registerPropertyChangeOperation(new ChangeNodeConfigurationDataOperation<>(
				UserDefinedDataTypeConstraintConfiguration.PROPERTY_SHOW_DISPLAY_NAMES,
				ValueListConstraintConfiguration::getShowDisplayNames,
				ValueListConstraintConfiguration::setShowDisplayNames));
		// The value list itself is edited through its own operation from the row builder rather
		// than through a getter and setter pair.
		IDENodeEditController.registerPropertyChangeOperation(new ValueListRowBuilder.ValueListPropertyChangeOperation());
		IDENodeEditController.registerPropertyChangeOperation(new ChangeNodeConfigurationDataOperation<>(
				UserDefinedDataTypeConstraintConfiguration.PROPERTY_TEXT_LENGTH,
				TextLengthConstraintConfiguration::getLength,
				TextLengthConstraintConfiguration::setLength));
		IDENodeEditController.registerPropertyChangeOperation(new ChangeNodeConfigurationDataOperation<>(
				UserDefinedDataTypeConstraintConfiguration.PROPERTY_FILL_WITH_SPACES,
				UnicodeConstraintConfiguration::getFillWithSpaces,
				UnicodeConstraintConfiguration::setFillWithSpaces));
		IDENodeEditController.registerPropertyChangeOperation(new ChangeNodeConfigurationDataOperation<>(
				UserDefinedDataTypeConstraintConfiguration.PROPERTY_MIN,
				MinMaxConstraintConfiguration::getMin,
				MinMaxConstraintConfiguration::setMin));
		IDENodeEditController.registerPropertyChangeOperation(new ChangeNodeConfigurationDataOperation<>(
				UserDefinedDataTypeConstraintConfiguration.PROPERTY_MAX,
				MinMaxConstraintConfiguration::getMax,
				MinMaxConstraintConfiguration::setMax));
		IDENodeEditController.registerPropertyChangeOperation(new ChangeNodeConfigurationDataOperation<>(
				UserDefinedDataTypeConstraintConfiguration.PROPERTY_INCLUDE_MIN,
				MinMaxConstraintConfiguration::includeMin,
				MinMaxConstraintConfiguration::setIncludeMin));
		IDENodeEditController.registerPropertyChangeOperation(new ChangeNodeConfigurationDataOperation<>(
				UserDefinedDataTypeConstraintConfiguration.PROPERTY_INCLUDE_MAX,
				MinMaxConstraintConfiguration::includeMax,
				MinMaxConstraintConfiguration::setIncludeMax));
		IDENodeEditController.registerPropertyChangeOperation(new ChangeNodeConfigurationDataOperation<>(
				UserDefinedDataTypeConstraintConfiguration.PROPERTY_SHOW_AS_PERCENT,
				NumericConstraintConfiguration::showAsPercent,
				NumericConstraintConfiguration::setShowAsPercent));
	}
}
