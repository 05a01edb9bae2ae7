package com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMImportExportHandler.DefaultReferenceSetter;
import com.calnolio.common.dom.base.node.DOMNodeListener.Subject;
import com.calnolio.common.dom.script.elements.properties.AbstractValueElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable.ValueSource;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;

import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_reflection.ReflectionUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A value passed into a scene for one target element; it comes either from a fixed input value or
 * from another value element it refers to, chosen by the value source.
 */
public abstract class ScenePassValue<T> {

	private @NotNull AbstractValueElement<T> targetDOMElement;
	private ValueSource valueSource;
	private @Nullable AbstractValueElement<T> valueReference;

	/**
	 * Creates the corresponding ScenePassValue for this xml-element
	 * 
	 * @param domImportExportHandler
	 *            belonging importer-node{@link DOMImportExportHandler}
	 * @param element
	 *            to create from
	 * @return new ScenePassValue
	 */
	public static ScenePassValue createScenePassValue(DOMImportExportHandler domImportExportHandler, LNElement element) {
		// The class name comes from the XML and is checked before reflection, so only
		// ScenePassValue subclasses are instantiated.
		String className = XMLUtil.getString(element, "javaClassName");
		if (!isScenePassValueClass(className)) {
			throw new IllegalArgumentException("Keine ScenePassValue-Klasse: " + className);
		}
		// The chosen subclass needs a constructor taking (DOMImportExportHandler, LNElement), or
		// reflection cannot create it.
		return (ScenePassValue) ReflectionUtil.newInstanceForClassName(className, new Object[] { domImportExportHandler, element });
	}

	private static boolean isScenePassValueClass(String className) {
		try {
			// Passing false does not initialize the class, so its static initializers do not run
			// for a name that then fails the check.
			Class<?> clazz = Class.forName(className, false, ScenePassValue.class.getClassLoader());
			return ScenePassValue.class.isAssignableFrom(clazz);
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Helper function choosing the implementation by the type of the target element
	 * 
	 * @param targetDOMElement
	 * @return the corresponding {@link ScenePassValue}
	 */
	public static ScenePassValue createScenePassValue(AbstractValueElement targetDOMElement) {
		// Table targets need the table variant, which compares column definitions; any other
		// element gets the data variant.
		if (targetDOMElement instanceof TableValueElement) {
			return new ScriptTableScenePassValue(targetDOMElement);
		}
		return new DataScenePassValue(targetDOMElement);
	}

	/**
	 * Helper function choosing the implementation by the type of the target element
	 * 
	 * @param targetDOMElement
	 * @param valueSource
	 * @return the corresponding {@link ScenePassValue}
	 */
	public static ScenePassValue createScenePassValue(AbstractValueElement targetDOMElement, @NotNull ValueSource valueSource) {
		if (targetDOMElement instanceof TableValueElement) {
			return new ScriptTableScenePassValue(targetDOMElement, valueSource);
		}
		return new DataScenePassValue(targetDOMElement, valueSource);
	}

	/**
	 * Helper function choosing the implementation by the type of the target element
	 * 
	 * @param targetDOMElement
	 * @param valueSource
	 * @param value
	 * @return the corresponding {@link ScenePassValue}
	 */
	public static ScenePassValue createScenePassValue(AbstractValueElement targetDOMElement, @Nullable ValueSource valueSource, @Nullable Object value) {
		if (targetDOMElement instanceof TableValueElement) {
			return new ScriptTableScenePassValue(targetDOMElement, valueSource, value);
		}
		return new DataScenePassValue(targetDOMElement, valueSource, value);
	}

	protected ScenePassValue(@NotNull AbstractValueElement<T> targetDOMElement) {
		this.targetDOMElement = targetDOMElement;
	}

	protected ScenePassValue(@NotNull AbstractValueElement<T> targetDOMElement, @NotNull ValueSource valueSource) {
		this.targetDOMElement = targetDOMElement;
		this.valueSource = valueSource;
	}

	/**
	 * @param targetDOMElement
	 * @param valueSource
	 * @param value
	 *            the input value or the referenced AbstractValueElement, depending on the valueSource
	 */
	protected ScenePassValue(@NotNull AbstractValueElement<T> targetDOMElement, @Nullable ValueSource valueSource, @Nullable Object value) {
		this.targetDOMElement = targetDOMElement;
		this.valueSource = valueSource;
		// A null or unknown source is rejected here; only the one-argument constructor may leave
		// the source unset.
		if (valueSource == ValueSource.Input) {
			setValue(value);
		} else if (valueSource == ValueSource.Reference) {
			// Unchecked cast: the caller must pass an element of the target's value type when the
			// source is Reference.
			this.valueReference = (AbstractValueElement<T>) value;
		} else {
			throw new IllegalArgumentException("Dieser Variablentyp wird nicht unterstützt " + valueSource);
		}
	}

	/**
	 * Used for import; the target and reference are set later by reference setters, so they stay
	 * null until the import resolves them.
	 */
	ScenePassValue(DOMImportExportHandler domImportExportHandler, LNElement element) {
		readFromXML(domImportExportHandler, element);
	}

	public @NotNull AbstractValueElement<T> getTargetDOMElement() {
		return targetDOMElement;
	}

	public @Nullable AbstractValueElement getValueReferenceDOMVariable() {
		return valueReference;
	}

	public @Nullable ValueSource getValueSource() {
		return valueSource;
	}

	/**
	 * Returns null when the source is unset or a reference has been removed.
	 */
	public @Nullable T getValue() {
		if (valueSource == ValueSource.Input) {
			return getInputValue();
		} else if (valueSource == ValueSource.Reference) {
			if (valueReference != null) {
				return valueReference.getValue();
			}
		}
		return null;
	}

	/**
	 * Kann null zurückgeben, wenn kein ValueSource gesetzt ist. Referenzen werden gesondert behandelt
	 * 
	 * @return input value oder zeige referenz
	 */
	public @Nullable Object toDisplayObject() {
		if (valueSource == ValueSource.Input) {
			return getInputDisplayObject();
		} else if (valueSource == ValueSource.Reference) {
			return valueReference;
		}
		return null;
	}

	public abstract void fillDataProviderValue(DOMVariableDataProvider dataProvider, UUID id);

	abstract void setValue(@Nullable Object value);

	abstract T getInputValue();

	abstract Object getInputDisplayObject();

	/**
	 * The reference is only registered for the Reference source, so changes to it are ignored for
	 * Input values.
	 */
	void registerSubjects(Set<Subject> subjects) {
		subjects.add(targetDOMElement);
		if (valueSource == ValueSource.Reference) {
			subjects.add(valueReference);
		}
	}

	void nodeKilled(AbstractDOMNode child, List<String> changedKeys) {
		// A deleted referenced node leaves the reference null, which validationMessages then
		// reports.
		if (child.equals(valueReference)) {
			valueReference = null;
			changedKeys.add("keyScenePassContainer");
		}
	}

	void subjectChanged(Subject subject, List<String> changedKeys) {
		if (subject.equals(targetDOMElement) || subject.equals(valueReference)) {
			Object value = getValue();
			// A null value is not checked, so an empty input or a reference without a value is
			// kept when the target or reference changes.
			if (value != null && !isCompatibleValue((T)value)) {
				setValue(null);
				valueReference = null;
				changedKeys.add("keyScenePassContainer");
			}
		}
	}

	void validationMessages(List<Data> validationMessages) {
		if (valueSource == null) {
			validationMessages.add(UIText.DE("Bitte wählen Sie eine Werteherkunft!"));
		}
		// Reference values are checked only for a missing link, not for a null value.
		if (valueSource == ValueSource.Input && getValue() == null) {
			// Falls in der Table-Value Komponente gar keine Daten bestehen ist der Wert hier null also nicht initialisiert
			validationMessages.add(UIText.textDE("Bitte setzen Sie einen Wert für das Element '%1'!").param("%1", Text.safeValueOf(targetDOMElement.toString())).build());
		} else if (valueSource == ValueSource.Reference && valueReference == null) {
			validationMessages.add(UIText.textDE("Bitte wählen Sie einen Bezug für das Element '%1'!").param("%1", Text.safeValueOf(targetDOMElement.toString())).build());
		}
	}

	/**
	 * Checks for compatibility of the values, e.g. for script tables, these have to have the same column definitions
	 * 
	 * @param value
	 *            to check for
	 * @return true if the value is compatible
	 */
	abstract boolean isCompatibleValue(@NotNull T value);

	/****************** PROTECTED METHODS *************************/

	protected @Nullable AbstractValueElement<T> getValueReferenceDOMElement() {
		return valueReference;
	}

	/******************** PRIVATE METHODS ****************************/

	private void readFromXML(DOMImportExportHandler domImportExportHandler, LNElement element) {
		UUID targetDOMVariableUUID = XMLUtil.getUUIDOrNull(element, "targetDOMVariableUUID");
		if (targetDOMVariableUUID != null) {
			domImportExportHandler.addReferenceSetter(targetDOMVariableUUID, new DefaultReferenceSetter<AbstractValueElement<T>>() {

				@Override
				public void setReference(AbstractValueElement<T> reference) {
					targetDOMElement = reference;
				}
			});
		}

		String valueSourceString = XMLUtil.getString(element, "valueSource");
		// An empty attribute leaves the source null; any other unknown name makes valueOf throw
		// IllegalArgumentException.
		if (!valueSourceString.equals("")) {
			valueSource = ValueSource.valueOf(valueSourceString);
		}

		// The attribute name is spelled this way in the XML and must match getXMLElement to keep
		// existing files readable.
		UUID valueRefernceDOMVariable = XMLUtil.getUUIDOrNull(element, "valueRefernceDOMVariable");
		if (valueRefernceDOMVariable != null) {
			domImportExportHandler.addReferenceSetter(valueRefernceDOMVariable, new DefaultReferenceSetter<AbstractValueElement<T>>() {

				@Override
				public void setReference(AbstractValueElement<T> reference) {
					valueReference = reference;
				}
			});
		}
	}

	LNElement getXMLElement(String tagName) {
		LNElement element = new LNElement(tagName);
		element.setAttribute("javaClassName", XMLUtil.toString(this.getClass().getName()));
		// Requires the target to be set; a target left unresolved after import fails here.
		element.setAttribute("targetDOMVariableUUID", XMLUtil.toString(targetDOMElement.getElementID()));
		if (valueSource != null) {
			element.setAttribute("valueSource", XMLUtil.toString(valueSource.name()));
		}
		if (valueReference != null) {
			element.setAttribute("valueRefernceDOMVariable", XMLUtil.toString(valueReference.getElementID()));
		}

		return element;
	}
}
