package com.calnolio.common.ide.nodes.valuesource;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.ui.elements.IDETableViewNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslationInformationHolder;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common API for the ways a field obtains its value. Instances are built only through the create
 * factories.
 */
public interface ValueSourceConfiguration<T> extends ComplexProperty<T> {

	/**
	 * Node classes that a value source configuration can depend on.
	 */
	NodeClassSet DEPENDENT_NODE_CLASSES = NodeClassSet.of(
			IDEFieldNode.class, IDETableNode.class, IMDBModuleNode.class, IDETableViewNode.class);

	/**
	 * Property key under which the type of the configured value source is stored.
	 */
	String PROPERTY_VALUE_SOURCE = "valueSourceType";

	@NotNull
	static <T extends AbstractIDENode & IDENodeListener> ValueSourceConfiguration create(ValueSourceType valueSource, T node) {
		switch (valueSource) {
		case Input:
			return new InputValueSourceConfiguration();
		case ScriptTable:
			return new ScriptTableValueSourceConfiguration(node);
		case SelectedRowKey:
			return new SelectedRowKeyValueSourceConfiguration(node);
		case Systemvariable:
			return new SystemVariableValueSourceConfiguration(node);
		case FI_DataModel:
			return new FIValueSourceConfiguration(node);
		default:
			// Reached only if ValueSourceType gains a constant that is not handled here.
			throw new IllegalArgumentException("snh: unknown value source " + valueSource);
		}
	}

	static ValueSourceConfiguration create(ImportHandler importHandler, AbstractIDENode valueSourceOwner, Map<String, Data> context, String node) {
		//Determine the type of the value source
		ValueSourceType sourceType = ValueSourceType.valueOf(((Text)context.get(node + "." + PROPERTY_VALUE_SOURCE)).stringValue());

		//Create instance by translating type to actual value source object.
		switch (sourceType) {
		case Input:
			return new InputValueSourceConfiguration();
		case ScriptTable:
			return new ScriptTableValueSourceConfiguration(importHandler, context, node, valueSourceOwner);
		case SelectedRowKey:
			return new SelectedRowKeyValueSourceConfiguration(importHandler, context, node, valueSourceOwner);
		case Systemvariable:
			return new SystemVariableValueSourceConfiguration(importHandler, context, node, valueSourceOwner);
		case FI_DataModel:
			return new FIValueSourceConfiguration(importHandler, context, node, valueSourceOwner);
		default:
			throw new IllegalArgumentException("snh: unknown value source " + sourceType);
		}
	}

	/**
	 * Creates a copy of the given value source configuration by writing its properties
	 * into a map and creating a new instance from that map.
	 * @return a copy of the value source
	 */
	static ValueSourceConfiguration createCopy(AbstractIDENode node, ValueSourceConfiguration configuration, NodeResolver resolver) {
		// The handler must stay open until create has resolved node references, which is why the
		// return is inside the try.
		try (PartialImportHandler importHandler = new PartialImportHandler(node.getRootNode(), resolver)) {
			Map<String, Data> properties = new HashMap<>();
			// Any prefix works as long as fillProperties and create use the same one. A fixed one
			// is enough because the map is discarded afterwards.
			String context = "createCopy"; // prefix used only for this copy
			// fillProperties also writes the type key that create reads, so the copy has the same
			// concrete class.
			configuration.fillProperties(context, properties);
		    return create(importHandler, node, properties, context);
		}
	}

	void validate(ValidationResult errorList, NodeResolver nodeResolver);

	DataColumn createDataColumn(DataColumn dataColumn);

	ValueSourceType getValueSource();

	@Nullable
	FICategory getFICategory();

	UserDefinedDataType getDataType(DataColumn dataColumn);

	void fillProperties(String prefix, Map<String, Data> result);

	List<String> getProperties();

	boolean isCurrentValueSupportedBySource(DataProvider data, Data currentValue);

	boolean isCurrentValueSupportedBySource(IDEContext context, Data currentValue);


	@Nullable
	FICategoryHelper getFICategoryHelper();

	/**
	 * Fills a {@code IDETranslationExportObject} with translatable data from this value source.
	 *
	 * @param holder the translation information holder delivering translations
	 * @param type the translation text type
	 * @param object the export object to be filled
	 */
	default void fillTranslationExportObject(TranslationInformationHolder holder,
			TranslationTextType type, IDETranslationExportObject object) {
	}

	/**
	 * Creates a copy of this value source including the given translation information.
	 *
	 * @param holder the translation information holder delivering translations
	 * @param resolver the node resolver
	 * @param type the translation text type
	 * @param object the translation import object
	 * @return a translated copy of this value source, or {@code null}
	 */
	@Nullable
	default FIValueSourceConfiguration createTranslatedCopy(TranslationInformationHolder holder,
			NodeResolver resolver, TranslationTextType type, IDETranslationImportObject object) {
		// Only FI configurations support translation. Others return null, meaning no translated
		// copy.
		return null;
	}
}
