/*
 * Provides one shared edit-controller operation per editable value-element property, each pairing
 * a getter with a setter that returns the keys of the properties it changed. Most operations
 * forward to getters and setters of AbstractValueElement. The getters for references and FI
 * categories first inspect the element's value source configuration to pick the matching subtype.
 * Resource-backed properties share the ResourceOperation template: the setter acts only when the
 * value source is Resource and edits the ResourceValueSourceConfiguration through doSetValue. It
 * then fires a node change and appends the keys from updateDataTypeAndValue, while the getter
 * falls back to doGetEmptyValue for other configurations.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.dashboard.DashboardReferenceElement;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.script.elements.connections.CalnoLioRQLConnectionElement;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ReferenceValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ResourceValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ScriptTableValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ln.base_data.text.VarChar;
import ln.base_data.uri.URIPath;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

public class ValueElementEditControllerOperations {
	/**
	 * Package-private operations handed to edit controllers; each field holds one instance of the
	 * matching private operation class below.
	 */
	static final AbstractDOMEditController.EditControllerOperation dropValuesOperation = new DropValuesOperation();

	static final AbstractDOMEditController.EditControllerOperation optionalDeclarationOperation = new OptionalDeclarationOperation();

	static final AbstractDOMEditController.EditControllerOperation valueSourceOperation = new ValueSourceOperation();

	static final AbstractDOMEditController.EditControllerOperation referenceOperation = new ReferenceOperation();

	static final AbstractDOMEditController.EditControllerOperation fiCategoryOperation = new FICategoryOperation();

	static final AbstractDOMEditController.EditControllerOperation fiCategoryElementsOperation = new FICategoryElementsOperation();

	static final AbstractDOMEditController.EditControllerOperation loadAndSaveValuesOperation = new LoadAndSaveValuesOperation();
	
	static final AbstractDOMEditController.EditControllerOperation loadAndSaveValuesPerUserOperation = new LoadAndSaveValuesPerUserOperation();

	static final AbstractDOMEditController.EditControllerOperation availableValueSourceTypesOperation = new AvailableValueSourceTypesOperation();

	static final AbstractDOMEditController.EditControllerOperation rqlStatementOperation = new RQLStatementOperation();

	static final AbstractDOMEditController.EditControllerOperation genericTypeOperation = new GenericTypeOperation();

	static final AbstractDOMEditController.EditControllerOperation genericColumnConfigurationOperation = new GenericColumnConfigurationOperation();

	static final AbstractDOMEditController.EditControllerOperation connectionElementOperation = new ConnectionElementOperation();
	
	static final AbstractDOMEditController.EditControllerOperation validationListOperation = new ValidationListOperation();

	/**
	 * Only a holder for the operation constants, so it cannot be instantiated from outside.
	 */
	private ValueElementEditControllerOperations() {
	}

	/**
	 * Reads and writes the element's drop-values flag, returning whatever changed keys
	 * setDropValues reports.
	 */
	private static class DropValuesOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractValueElement, Boolean> {

		@Override
		public List<String> setValue(DOMUIContext actUIContext, AbstractValueElement actValueElement,
				Boolean actDropValues) {
			return actValueElement.setDropValues(actUIContext, actDropValues);
		}

		@Override
		public Boolean getValue(DOMUIContext actUIContext, AbstractValueElement actValueElement) {
			return actValueElement.isDropValues();
		}
	}

	/**
	 * Switching the value source is delegated to setValueSource, and its changed keys are returned
	 * unchanged.
	 */
	private static class ValueSourceOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractValueElement, ValueSourceCapable.ValueSource> {

		@Override
		public List<String> setValue(DOMUIContext actUIContext, AbstractValueElement actValueElement,
				ValueSourceCapable.ValueSource actValueSource) {
			return actValueElement.setValueSource(actUIContext, actValueSource);
		}

		@Override
		public ValueSourceCapable.ValueSource getValue(DOMUIContext actUIContext, AbstractValueElement actValueElement) {
			// Returns the value source held by the current configuration rather than a field on
			// the element.
			return actValueElement.getValueSourceConfiguration().getValueSource();
		}
	}

	private static class ReferenceOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractValueElement, DashboardReferenceElement> {
		@Override
		public List<String> setValue(DOMUIContext actContext, AbstractValueElement actValueElement,
				DashboardReferenceElement actReferenceElement) {
			return actValueElement.setVariableReference(actContext, actReferenceElement);
		}

		@Override
		public DashboardReferenceElement getValue(DOMUIContext actContext, AbstractValueElement actValueElement) {
			// Picks the reference from the configuration that matches the value source.
			// ScriptTable yields the table reference, FI_DataModel the reference node of its
			// category container, and any other ReferenceValueSourceConfiguration its reference
			// element; all other configurations give null.
			ValueSourceConfiguration valueSourceConfig = actValueElement.getValueSourceConfiguration();

			if (valueSourceConfig.getValueSource() == ValueSourceCapable.ValueSource.ScriptTable) {
				return ((ScriptTableValueSourceConfiguration) valueSourceConfig).getTableReference();
			} else if (valueSourceConfig.getValueSource() == ValueSourceCapable.ValueSource.FI_DataModel) {
				// requireNonNull throws NullPointerException when an FI configuration has no
				// category container, instead of returning null.
				return Objects.requireNonNull(((FIValueSourceConfiguration) valueSourceConfig).getFiCategoryContainer()).getRefNode();
			} else if (valueSourceConfig instanceof ReferenceValueSourceConfiguration) {
				return ((ReferenceValueSourceConfiguration) valueSourceConfig).getReferenceElement();
			}

			return null;
		}

	}

	private static class LoadAndSaveValuesOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractValueElement, Boolean> {

		@Override
		public List<String> setValue(DOMUIContext actUIContext, AbstractValueElement actValueElement,
				Boolean actLoadAndSaveValues) {
			// Unboxes the flag, so a null value throws NullPointerException before it reaches the
			// element.
			return actValueElement.setLoadAndSaveValues(actUIContext, actLoadAndSaveValues.booleanValue());
		}

		@Override
		public Boolean getValue(DOMUIContext actUIContext, AbstractValueElement actValueElement) {
			return actValueElement.isLoadAndSaveValues();
		}
	}
	
	/**
	 * The getter reads isOptionalDeclarationValue while the setter writes through
	 * setOptionalValueDeclaration.
	 */
	private static class OptionalDeclarationOperation
	extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractValueElement, Boolean> {

		@Override
		public List<String> setValue(DOMUIContext actUIContext, AbstractValueElement actValueElement,
				Boolean actOptionalValue) {
			return actValueElement.setOptionalValueDeclaration(actUIContext, actOptionalValue);
		}
		
		@Override
		public Boolean getValue(DOMUIContext actUIContext, AbstractValueElement actValueElement) {
			return actValueElement.isOptionalDeclarationValue();
		}
	}
	
	private static class LoadAndSaveValuesPerUserOperation
	extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractValueElement, Boolean> {
		
		@Override
		public List<String> setValue(DOMUIContext actUIContext, AbstractValueElement actValueElement,
				Boolean actLoadAndSaveValuesPerUser) {
			return actValueElement.setLoadAndSaveValuesPerUser(actUIContext, actLoadAndSaveValuesPerUser);
		}
		
		@Override
		public Boolean getValue(DOMUIContext actUIContext, AbstractValueElement actValueElement) {
			return actValueElement.isLoadAndSaveValuesPerUser();
		}
	}

	private static class FICategoryOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractValueElement, FICategory> {

		@Override
		public List<String> setValue(DOMUIContext actUIContext, AbstractValueElement actValueElement,
				FICategory actFICategory) {
			return actValueElement.setFiCategory(actUIContext, actFICategory);
		}

		@Override
		public FICategory getValue(DOMUIContext actUIContext, AbstractValueElement actValueElement) {
			// Only an FI_DataModel source has a category; for any other source the getter reports
			// null.
			if (actValueElement.getValueSourceConfiguration().getValueSource() == ValueSourceCapable.ValueSource.FI_DataModel) {
				return Objects.requireNonNull(((FIValueSourceConfiguration) actValueElement
						.getValueSourceConfiguration())
								.getFiCategoryContainer())
								.getFICategory();
			}

			return null;
		}
	}

	private static class FICategoryElementsOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractValueElement, List<FICategoryElement>> {
		@Override
		@SuppressWarnings("unchecked")
		public List<String> setValue(DOMUIContext actUIContext, AbstractValueElement actValueElement,
				List<FICategoryElement> actCategoryElements) {
			return actValueElement.setFiCategoryElements(actUIContext, actCategoryElements);
		}

		@Override
		public List<FICategoryElement> getValue(DOMUIContext actUIContext, AbstractValueElement actValueElement) {
			// Non-FI sources report an immutable empty list rather than null, so callers can
			// iterate without a check.
			if (actValueElement.getValueSourceConfiguration().getValueSource() == ValueSourceCapable.ValueSource.FI_DataModel) {
				return Objects.requireNonNull(((FIValueSourceConfiguration) actValueElement
						.getValueSourceConfiguration())
								.getFiCategoryContainer())
								.getFICategoryElements();
			}

			return Collections.emptyList();
		}
	}

	/**
	 * Read-only operation that works on any dashboard component and exposes the value source types
	 * it offers; setting throws UnsupportedOperationException.
	 */
	private static class AvailableValueSourceTypesOperation
			extends AbstractDOMEditController.AbstractEditControllerOperation<DashboardComponentElement, Set<ValueSourceCapable.ValueSource>> {

		@Override
		public List<String> setValue(DOMUIContext actUIContext, DashboardComponentElement actComponent,
				Set<ValueSourceCapable.ValueSource> actAvailableValueSourceTypes) {
			throw new UnsupportedOperationException("Available ValueSource types can't be set!");
		}

		@Override
		public Set<ValueSourceCapable.ValueSource> getValue(DOMUIContext actUIContext, DashboardComponentElement actComponent) {
			return actComponent.getAvailableValueSourceTypes();
		}
	}

	/**
	 * Template for properties held in the ResourceValueSourceConfiguration of a URIPath-valued
	 * element; subclasses supply the changed key and access to one field.
	 */
	private static abstract class ResourceOperation<E> extends
			AbstractDOMEditController.AbstractEditControllerOperation<TaskableValueElement<URIPath>, E> {

		@Override
		protected final List<String> setValue(DOMUIContext actUIContext, TaskableValueElement<URIPath> actValueElement,
				E actValue) {
			List<String> changedProperties = new ArrayList<>();

			// For any other value source nothing is changed, no change event fires, and an empty
			// list is returned.
			if (actValueElement.getValueSourceConfiguration().getValueSource() == ValueSourceCapable.ValueSource.Resource) {
				ResourceValueSourceConfiguration valueSourceConfig = (ResourceValueSourceConfiguration) actValueElement
						.getValueSourceConfiguration();
				
				// The configuration is updated before fireNodeChanged and updateDataTypeAndValue,
				// so both see the new setting. The returned list starts with the key from
				// doSetValue, followed by the keys the update reports.
				String changedProperty = doSetValue(valueSourceConfig, actValue);
				actValueElement.fireNodeChanged(actUIContext);

				changedProperties.add(changedProperty);
				changedProperties.addAll(actValueElement.updateDataTypeAndValue(actUIContext));
			}

			return changedProperties;
		}

		protected abstract String doSetValue(ResourceValueSourceConfiguration valueSourceConfig, E actValue);

		@Override
		protected final E getValue(DOMUIContext actUIContext, TaskableValueElement actValueElement) {
			// Tests the configuration type rather than the value source, so any non-resource
			// configuration yields the subclass's empty value.
			if (!(actValueElement.getValueSourceConfiguration() instanceof ResourceValueSourceConfiguration)) {
				return doGetEmptyValue();
			}

			ResourceValueSourceConfiguration valueSourceConfig = (ResourceValueSourceConfiguration) actValueElement
					.getValueSourceConfiguration();

			return doGetValue(valueSourceConfig);
		}

		protected abstract E doGetValue(ResourceValueSourceConfiguration valueSourceConfig);

		protected abstract E doGetEmptyValue();
	}

	/**
	 * RQL statement text, stored as VarChar and read back as a String; the empty value is an empty
	 * string.
	 */
	private static class RQLStatementOperation extends ResourceOperation<String> {

		@Override
		protected String doSetValue(ResourceValueSourceConfiguration valueSourceConfig, String actValue) {
			valueSourceConfig.setRQLStatement(VarChar.valueOf(actValue));

			// The change is reported under keyResource, not under a statement-specific key.
			return "keyResource";
		}

		@Override
		protected String doGetValue(ResourceValueSourceConfiguration valueSourceConfig) {
			return valueSourceConfig.getRQLStatement().stringValue();
		}

		@Override
		protected String doGetEmptyValue() {
			return "";
		}
	}

	/**
	 * Generic-type flag; without a resource configuration the getter reports true.
	 */
	private static class GenericTypeOperation extends ResourceOperation<Boolean> {

		@Override
		protected String doSetValue(ResourceValueSourceConfiguration valueSourceConfig, Boolean actValue) {
			valueSourceConfig.setIsGenericType(actValue);

			return "keyIsGenericType";
		}

		@Override
		protected Boolean doGetValue(ResourceValueSourceConfiguration valueSourceConfig) {
			return valueSourceConfig.isGenericType();
		}

		@Override
		protected Boolean doGetEmptyValue() {
			return Boolean.TRUE;
		}
	}

	/**
	 * Column configuration for generic resources; it reports null without a resource
	 * configuration, and isForcedProperty returns true for every element and property name.
	 */
	private static class GenericColumnConfigurationOperation
			extends ResourceOperation<ResourceValueSourceConfiguration.GenericColumnConfiguration> {

		@Override
		protected String doSetValue(ResourceValueSourceConfiguration valueSourceConfig,
				ResourceValueSourceConfiguration.GenericColumnConfiguration actValue) {
			valueSourceConfig.setGenericColumnConfiguration(actValue);

			return "keyGenericColumnConfiguration";
		}

		@Override
		protected ResourceValueSourceConfiguration.GenericColumnConfiguration doGetValue(ResourceValueSourceConfiguration valueSourceConfig) {
			return valueSourceConfig.getGenericColumnConfiguration();
		}

		@Override
		protected ResourceValueSourceConfiguration.GenericColumnConfiguration doGetEmptyValue() {
			return null;
		}

		@Override
		public boolean isForcedProperty(TaskableValueElement<URIPath> actPropertyEntity, String actPropertyName) {
			return true;
		}

	}

	/**
	 * RQL connection element of the resource configuration; null when the element has no resource
	 * configuration.
	 */
	private static class ConnectionElementOperation extends ResourceOperation<CalnoLioRQLConnectionElement> {

		@Override
		protected String doSetValue(ResourceValueSourceConfiguration valueSourceConfig,
				CalnoLioRQLConnectionElement actValue) {
			valueSourceConfig.setConnectionElement(actValue);

			return "keyConnectionElement";
		}

		@Override
		protected CalnoLioRQLConnectionElement doGetValue(ResourceValueSourceConfiguration valueSourceConfig) {
			return valueSourceConfig.getConnectionElement();
		}

		@Override
		protected CalnoLioRQLConnectionElement doGetEmptyValue() {
			return null;
		}
	}
	
	/**
	 * Validation list of the resource configuration, falling back to an empty list; like the
	 * column configuration, it is forced for every property name.
	 */
	private static class ValidationListOperation extends ResourceOperation<List<String>> {

		@Override
		protected String doSetValue(ResourceValueSourceConfiguration valueSourceConfig, List<String> actValue) {
			valueSourceConfig.setValidationList(actValue);
			
			return "keyValidationList";
		}
		
		@Override
		protected List<String> doGetValue(ResourceValueSourceConfiguration valueSourceConfig) {
			return valueSourceConfig.getValidationList();
		}
		
		@Override
		protected List<String> doGetEmptyValue() {
			return Collections.emptyList();
		}
		
		@Override	
		public boolean isForcedProperty(TaskableValueElement<URIPath> actPropertyEntity, String actPropertyName) {
			return true;
		}
		
	}
}
