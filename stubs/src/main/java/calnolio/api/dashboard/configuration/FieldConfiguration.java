package calnolio.api.dashboard.configuration;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

import ln.base_data.other.UserDefinedDataType;

/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.FieldConfiguration}: the configuration of a field element: which field it shows and edits, and how. */
public interface FieldConfiguration extends SwingDashboardElementConfiguration<FieldConfiguration.FieldLookAndFeelType> {
	/** The field whose value is shown. */
	DashboardDataKey getFieldNodeKey();

	ValueSourceType getValueSourceType(DashboardContext context);

	UserDefinedDataType<?> getDataType(DashboardContext context);

	/** The FI category of a field that takes its value from the FI data model; {@code null} otherwise. */
	FICategoryHelper getFICategoryHelper(DashboardContext context);

	/** The system variable of a field that shows one; {@code null} otherwise. */
	SystemVariableType getSystemVariableType(DashboardContext context);

	/** The table whose rows a field chooses from; {@code null} for none. */
	TableDefinition getTableReferenceTableDefinition(DashboardContext context);

	TextTypeConfiguration getBoolTrueRadioButtonTextConfiguration();

	TextTypeConfiguration getBoolFalseRadioButtonTextConfiguration();

	TextTypeConfiguration getBoolCheckBoxTextConfiguration();

	/** Stands in for the framework type {@code calnolio.api.dashboard.configuration.FieldConfiguration.FieldLookAndFeelType}: how a field is shown. */
	enum FieldLookAndFeelType implements LookAndFeelType {
		STANDARD, NAME, ATTRIBUTES, CHECKBOX, RADIO_BUTTON_HORIZONTAL, RADIO_BUTTON_VERTICAL, SELECTION_FIELD, LIST, IMAGE
	}
}
