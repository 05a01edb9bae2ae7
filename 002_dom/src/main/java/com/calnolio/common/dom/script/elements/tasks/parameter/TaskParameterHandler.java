package com.calnolio.common.dom.script.elements.tasks.parameter;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_encode.Encodings;
import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * The input and output parameters of a task or task folder. Input parameters take values from the
 * caller (or their default values), output parameters hand values back to it.
 */
public class TaskParameterHandler implements Serializable {

	private static final long serialVersionUID = 3170958225364305237L;

	/** key of the input parameter list in the edit controller */
	public static final String INPUT_PARAMETER_LIST = "inputParameterList";
	/** key of the output parameter list in the edit controller */
	public static final String OUTPUT_PARAMETER_LIST = "outputParameterList";

	/**
	 * Element and attribute names of the saved form; the reader and the writer must use the same
	 * ones, and renaming them stops documents already saved from loading their parameters.
	 */
	private static final String INPUT_PARAMETER = "InputParameter";
	private static final String OUTPUT_PARAMETER = "OutputParameter";
	private static final String NAME = "name";
	private static final String DATA_TYPE = "DataType";
	private static final String DATA = "data";

	private final List<TaskParameter> inputParameter = new ArrayList<>();
	private final List<TaskParameter> outputParameter = new ArrayList<>();

	public TaskParameterHandler() {
	}

	public TaskParameterHandler(DOMImportExportHandler handler, LNElement element) {
		readParameters(handler, element.getChildren(INPUT_PARAMETER), inputParameter);
		readParameters(handler, element.getChildren(OUTPUT_PARAMETER), outputParameter);
	}

	/**
	 * A parameter's data type may refer to a user defined data type of the document, which is
	 * known only at the end of the import; so its default value is read then.
	 */
	private static void readParameters(DOMImportExportHandler handler, List<LNElement> elements, List<TaskParameter> parameters) {
		for (LNElement parameterElement : elements) {
			TaskParameter parameter = new TaskParameter(XMLUtil.getString(parameterElement, NAME));
			LNElement dataTypeElement = parameterElement.getChild(DATA_TYPE);
			// Without a DataType child the parameter stays untyped and any data attribute is
			// ignored.
			if (dataTypeElement != null) {
				DataTypeBuilder dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(handler, dataTypeElement);
				// The type is set while no default exists yet, so nothing is converted here.
				parameter.setDataTypeBuilder(dataTypeBuilder);
				if (XMLUtil.containsAttribute(parameterElement, DATA)) {
					// The encoded text is read now but decoded only in the finalizer, once the
					// type can be resolved.
					String encodedData = XMLUtil.getString(parameterElement, DATA);
					handler.addImportFinalizer(new DOMImportExportHandler.DOMImportFinalizer() {
						@Override
						public void importFinished(DOMImportExportHandler.ImportType importType, AbstractDOMRootNode rootNode) {
							// Unlike setDataTypeBuilder, an exception from accept is not caught
							// here.
							parameter.setDefaultValue(dataTypeBuilder.getDataType().accept(Encodings.decodeFromXML(encodedData)));
						}
					});
				}
			}
			// Untyped and unnamed parameters are kept too, in document order; validate reports
			// them.
			parameters.add(parameter);
		}
	}

	public List<TaskParameter> getInputParameter() {
		// Returns the live list; the edit controller operations change it in place.
		return inputParameter;
	}

	public List<TaskParameter> getOutputParameter() {
		return outputParameter;
	}

	/**
	 * @return true if the task has parameters at all; only then they are saved
	 */
	public boolean isActive() {
		return !inputParameter.isEmpty() || !outputParameter.isEmpty();
	}

	public LNElement getLNElement(String elementName) {
		LNElement element = new LNElement(elementName);
		writeParameters(element, INPUT_PARAMETER, inputParameter);
		writeParameters(element, OUTPUT_PARAMETER, outputParameter);
		return element;
	}

	private static void writeParameters(LNElement element, String childName, List<TaskParameter> parameters) {
		for (TaskParameter parameter : parameters) {
			LNElement parameterElement = new LNElement(childName);
			parameterElement.setAttribute(NAME, XMLUtil.toString(parameter.getName()));
			// An untyped parameter is written with its name only, without a type or a default.
			if (parameter.getDataTypeBuilder() != null) {
				parameterElement.addChild(parameter.getDataTypeBuilder().createXMLElement(DATA_TYPE));
				// getDefaultValue falls back to the type's empty value, so a typed parameter
				// without its own default is still written with the encoded empty value, unless
				// that is null. On reading, it comes back as an explicit default.
				if (parameter.getDefaultValue() != null) {
					parameterElement.setAttribute(DATA, Encodings.encodeToXML(parameter.getDefaultValue()));
				}
			}
			element.addChild(parameterElement);
		}
	}

	/**
	 * Every parameter needs a name, unique within its list, and a data type.
	 */
	public void validate(List<Data> messages) {
		validate(messages, inputParameter);
		validate(messages, outputParameter);
	}

	private static void validate(List<Data> messages, List<TaskParameter> parameters) {
		// Names are checked per list, so an input and an output parameter may share a name.
		Set<String> names = new HashSet<>();
		for (TaskParameter parameter : parameters) {
			if (StringUtil.isEmpty(parameter.getName())) {
				messages.add(UIText.DE("Bitte geben Sie für jeden Parameter einen Namen an!"));
				// An unnamed parameter skips the other checks, and every unnamed one adds the same
				// message again.
				continue;
			}
			// Exact, case-sensitive comparison; each further occurrence adds a message, so a name
			// used three times yields two.
			if (!names.add(parameter.getName())) {
				messages.add(UIText.textDE("Der Parameter '%1' ist mehrfach vorhanden!").param("%1", Name.safeValueOf(parameter.getName())).build());
			}
			if (parameter.getDataTypeBuilder() == null) {
				messages.add(UIText.textDE("Bitte wählen Sie einen Datentyp für den Parameter '%1'!").param("%1", Name.safeValueOf(parameter.getName())).build());
			}
		}
	}

	/**
	 * Registers the user defined data types the parameters use.
	 */
	public void register(Set<DOMNodeListener.Subject> subjects) {
		for (TaskParameter parameter : getAllParameters()) {
			if (parameter.getDataTypeBuilder() != null) {
				parameter.getDataTypeBuilder().register(subjects);
			}
		}
	}

	/**
	 * Parameters whose data type was deleted lose their type (and default value).
	 *
	 * @return true if a parameter changed
	 */
	public boolean nodeKilled(AbstractDOMNode node) {
		boolean changed = false;
		for (TaskParameter parameter : getAllParameters()) {
			if (parameter.getDataTypeBuilder() != null && parameter.getDataTypeBuilder().isKilled(node)) {
				// This also drops the parameter's default value.
				parameter.setDataTypeBuilder(null);
				changed = true;
			}
		}
		return changed;
	}

	private List<TaskParameter> getAllParameters() {
		// A fresh list, so iterating it is unaffected by changes to the handler's own lists.
		List<TaskParameter> all = new ArrayList<>(inputParameter);
		all.addAll(outputParameter);
		return all;
	}

	/**
	 * Registers the parameter lists of the task under {@link #INPUT_PARAMETER_LIST} and
	 * {@link #OUTPUT_PARAMETER_LIST}.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T extends AbstractDOMNode & TaskableElement> void registerEditControllerOperations(T node, AbstractDOMEditController<T> controller) {
		controller.registerEditControllerOperation(INPUT_PARAMETER_LIST, new ParameterListOperation<T>(true));
		controller.registerEditControllerOperation(OUTPUT_PARAMETER_LIST, new ParameterListOperation<T>(false));
	}

	/**
	 * The list editors change the parameter list in place, so the property is forced: each set
	 * reports the change to the task.
	 */
	private static final class ParameterListOperation<T extends AbstractDOMNode & TaskableElement>
	        extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<T, List<TaskParameter>> {

		private static final long serialVersionUID = 1L;

		private final boolean input;

		private ParameterListOperation(boolean input) {
			this.input = input;
		}

		@Override
		protected List<String> setValue(DOMUIContext context, T node, List<TaskParameter> value) {
			List<TaskParameter> list = getValue(context, node);
			// The editor may hand back the very list it edited in place; clearing it first would
			// empty both, hence the identity check.
			if (value != list) {
				list.clear();
				if (value != null) {
					list.addAll(value);
				}
			}
			// Fired even when the same list came back, since its contents may still have changed.
			node.fireTaskParameterConfigurationChanged(context);
			return Collections.singletonList(input ? INPUT_PARAMETER_LIST : OUTPUT_PARAMETER_LIST);
		}

		@Override
		protected List<TaskParameter> getValue(DOMUIContext context, T node) {
			TaskParameterHandler handler = node.getTaskParameterHandler();
			return input ? handler.getInputParameter() : handler.getOutputParameter();
		}
	}
}
