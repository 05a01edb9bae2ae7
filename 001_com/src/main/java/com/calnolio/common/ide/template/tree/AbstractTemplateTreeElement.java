package com.calnolio.common.ide.template.tree;

import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.util.PropertyObject;
import com.calnolio.common.ide.util.PropertyXML;
import com.calnolio.common.ide.util.TreeTraverser;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIName;
import ln.base_data.identifier.UUIDable;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Binary;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates shared properties and functionality of all template tree elements.
 */
public abstract class AbstractTemplateTreeElement implements FormatableNode, UUIDable {

	/**
	 * Property constant for accessing the {@link UUID} of a template tree element.
	 */
	public static final String PROPERTY_ELEMENT_ID = "propertyElementID";

	/**
	 * Property constant for accessing the list of children {@link UUID}s of a template tree element.
	 */
	public static final String PROPERTY_CHILDREN_UUID_LIST = "propertyChildrenUUID";

	/**
	 * Property constant for accessing the {@link Type} of a template tree element.
	 */
	public static final String PROPERTY_TYPE = "propertyType";

	/**
	 * Property constant for accessing the {@link Name} of a template tree element.
	 */
	public static final String PROPERTY_NAME = "propertyName";

	/**
	 * Property constant for accessing the {@link Symbol} of a template tree element.
	 */
	public static final String PROPERTY_SYMBOL = "propertySymbol";

	/**
	 * Property constant for accessing the description of a template tree element.
	 */
	public static final String PROPERTY_DESCRIPTION = "propertyDescription";

	/**
	 * Property constant for accessing the row-format-id of a template tree element.
	 */
	public static final String PROPERTY_ROW_FORMAT_ID = "propertyRowFormatID";

	/** Setter registration for panel models **/
	private static final Map<String, PanelPropertySetter> setterRegistry = new HashMap<>();

	static {
		// Registry entries are keyed only by property name, so base and subclass setters share one
		// map. Subclass static blocks add their setters when their class is initialised.
		addSetters(
				new PanelPropertySetter<>(
						AbstractTemplateTreeElement.class,
						AbstractTemplateTreeElement.PROPERTY_DESCRIPTION,
						AbstractTemplateTreeElement::getDescription,
						AbstractTemplateTreeElement::setDescription)
				,
				new PanelPropertySetter<>(
						AbstractTemplateTreeElement.class,
						AbstractTemplateTreeElement.PROPERTY_SYMBOL,
						AbstractTemplateTreeElement::getSymbol,
						AbstractTemplateTreeElement::setSymbol)
				,
				new PanelPropertySetter<>(
						AbstractTemplateTreeElement.class,
						AbstractTemplateTreeElement.PROPERTY_NAME,
						AbstractTemplateTreeElement::getName,
						AbstractTemplateTreeElement::setName)
		);

	}

	private final @NotNull UUID uuid;

	/** the {@link Type} of this element **/
	private final @NotNull Type type;

	/** the corresponding RowFormat-Id */
	private final int rowFormatId;

	private @Nullable TemplateFolderTreeElement parent;
	
	private MediaDocument description;
	private @NotNull Name name;
	private @NotNull Symbol symbol;

	/** Super Constructor based on a property map. */
	protected AbstractTemplateTreeElement(final Map<String, Object> prop) {
		super();
		// A map without an element ID or type is rejected with IllegalStateException rather than
		// given defaults.
		uuid = PropertyObject.getOrElseThrow(UUID.class, prop, PROPERTY_ELEMENT_ID, IllegalStateException::new);
		type = PropertyObject.getEnumOrElseThrow(Type.class, prop, PROPERTY_TYPE, IllegalStateException::new);
		// A missing description falls back to Binary.NIL before conversion, so the map form always
		// yields a converted description.
		description = PropertyData.toMediaDocument(PropertyObject.getOrDefault(prop, PROPERTY_DESCRIPTION, Binary.NIL));
		name = PropertyObject.getOrElseThrow(Name.class, prop, PROPERTY_NAME, IllegalStateException::new);
				// A missing symbol falls back to the type's default symbol.
				symbol = PropertyObject.getOrDefault(prop, PROPERTY_SYMBOL, type.getDefaultSymbol());
		// The stored row format value is read as a Number and narrowed with intValue; a missing
		// value uses the type default.
		rowFormatId = PropertyObject.getOrDefault(prop, PROPERTY_ROW_FORMAT_ID, type.getDefaultRowFormatID()).intValue();
	}

	/** Super Constructor based on a given element. */
	protected AbstractTemplateTreeElement(@NotNull final LNElement element, final String version) {
		super();
		// The XML form always gets a fresh UUID; any ID stored in the XML is not read back.
		// Loading the same element twice therefore gives two elements that are not equal.
		uuid = DataUtils.createUUID();
		type = PropertyXML.getEnum(Type.class, element, PROPERTY_TYPE);
		description = PropertyData.toMediaDocument(PropertyXML.getData(Binary.TYPE, element, PROPERTY_DESCRIPTION));
		name = PropertyXML.getData(Name.TYPE, element, PROPERTY_NAME);
		symbol = PropertyXML.getData(Symbol.TYPE, element, PROPERTY_SYMBOL);
		// The type is read first because its default row format is the fallback when the attribute
		// is absent.
		rowFormatId = XMLUtil.getInteger(element, PROPERTY_ROW_FORMAT_ID, type.getDefaultRowFormatID());
	}

	/**
	 * Constructor based on the required parameters: name, symbol, type and row format ID.
	 */
	protected AbstractTemplateTreeElement(@NotNull final Name name, @NotNull final Symbol symbol, @NotNull final Type type, final int rowFormatId) {
		// This constructor does not set description, so it stays null until setDescription is
		// called.
		super();
		uuid = DataUtils.createUUID();
		this.name = name;
		this.symbol = symbol;
		this.type = type;
		this.rowFormatId = rowFormatId;
	}

	/**
	 * Constructor based on the one required parameter type, default name, and default symbol.
	 */
	protected AbstractTemplateTreeElement(final Type type) {
		this(Name.NIL, type.getDefaultSymbol(), type, type.getDefaultRowFormatID());
	}

	/**
	 * Constructor based on the two required parameters: name and type.
	 */
	protected AbstractTemplateTreeElement(@NotNull final Name name, final Type type) {
		this(name, type.getDefaultSymbol(), type, type.getDefaultRowFormatID());
	}

	/**
	 * Only folders expose children; every other element is treated as a leaf with an empty list.
	 */
	public static TreeTraverser<AbstractTemplateTreeElement> traverse() {
		return (AbstractTemplateTreeElement element) -> {
			if (element instanceof TemplateFolderTreeElement) {
				return ((TemplateFolderTreeElement) element).getChildren();
			}
			return Collections.emptyList();
		};
	}

	/**
	 * Returns a copy of the element, with a new UUID and new uuid for all child elements.
	 * 
	 * @return copy
	 */
	public final AbstractTemplateTreeElement copy() {
		// getProperties builds a new map on every call, so overwriting the ID here does not touch
		// this element.
		final Map<String, Object> prop = getProperties();
		prop.put(AbstractTemplateTreeElement.PROPERTY_ELEMENT_ID, DataUtils.createUUID());
		// The type's map factory builds an instance of the same subclass from the copied
		// properties.
		final AbstractTemplateTreeElement copy = type.createNewTemplate(prop);
		if (this instanceof TemplateFolderTreeElement) {
			final TemplateFolderTreeElement folderCopy = (TemplateFolderTreeElement) copy;

			final List<AbstractTemplateTreeElement> children = ((TemplateFolderTreeElement) this).getChildren();
			children.forEach((AbstractTemplateTreeElement child) -> {
				folderCopy.addChild(child.copy());
			});
		}

		return copy;
	}

	/**
	 * Returns the root element of the document which contains the element, or <code>null</code> if the element is not
	 * contained within a document.
	 * 
	 * @return root element
	 */
	@Nullable
	public TemplateRootTreeElement getRoot() {
		// The root is found by walking parent links upward. An element with no parent returns null
		// unless a subclass overrides this.
		if (parent != null) {
			return parent.getRoot();
		}

		return null;
	}

	/**
	 * @return the {@link Type} of this element
	 */
	@NotNull
	public Type getType() {
		return type;
	}

	/** Sets the symbol. */
	public void setSymbol(@NotNull final Symbol symbol) {
		this.symbol = symbol;
	}

	/**
	 * @return the description
	 */
	public MediaDocument getDescription() {
		return description;
	}

	/** Sets the description. */
	public void setDescription(final MediaDocument description) {
		this.description = description;
	}

	@NotNull
	public Name getName() {
		return name;
	}

	/** Sets the name */
	public void setName(@NotNull final Name name) {
		this.name = name;
	}

	/** Sets the parent {@link TemplateFolderTreeElement}, may be null. */
	public void setParent(@Nullable final TemplateFolderTreeElement parent) {
		this.parent = parent;
	}

	/** @return the parent {@link TemplateFolderTreeElement} */
	@Nullable
	public TemplateFolderTreeElement getParent() {
		return parent;
	}

	/**
	 * @return the symbol of this {@link AbstractTemplateTreeElement} instance
	 */
	@Override
	@NotNull
	public Symbol getSymbol() {
		return symbol;
	}

	@Override
	public String toString() {
		return name.stringValue();
	}

	/**
	 * @return the {@link UUID} of this element
	 */
	@Override
	@NotNull
	public UUID getUUID() {
		return uuid;
	}

	/** @return the row-format-ID of this element */
	@Override
	public int getRowFormatID() {
		return rowFormatId;
	}

	/**
	 * Puts all relevant information of the element into the model
	 * 
	 * @param model
	 *                     the model to be filled with element values
	 */
	public void valueToModel(@NotNull final PanelModel model) {

		// The model receives the localized display string of the type, not the enum constant name
		// used for persistence.
		model.set(AbstractTemplateTreeElement.PROPERTY_TYPE, type.toString());

		model.set(AbstractTemplateTreeElement.PROPERTY_NAME, name);
		model.set(AbstractTemplateTreeElement.PROPERTY_SYMBOL, symbol);
		model.set(AbstractTemplateTreeElement.PROPERTY_DESCRIPTION, description);

	}

	/**
	 * Returns a map of properties which is used for serialization and copying model values.
	 * Override {@link #fillInAdditionalProperties(Map)} to fill in the model values of the specific template element.
	 * 
	 * @return property map
	 */
	public final Map<String, Object> getProperties() {
		final Map<String, Object> prop = new HashMap<>();
		prop.put(AbstractTemplateTreeElement.PROPERTY_ELEMENT_ID, uuid);
		// The enum constant name is stored so the map constructor can resolve it back with
		// getEnumOrElseThrow.
		prop.put(AbstractTemplateTreeElement.PROPERTY_TYPE, type.name());
		prop.put(AbstractTemplateTreeElement.PROPERTY_NAME, name);
		prop.put(AbstractTemplateTreeElement.PROPERTY_SYMBOL, symbol);
		// The description is stored as Binary, matching what the map constructor converts back
		// into a MediaDocument.
		prop.put(AbstractTemplateTreeElement.PROPERTY_DESCRIPTION, PropertyData.toBinary(description));
		prop.put(AbstractTemplateTreeElement.PROPERTY_ROW_FORMAT_ID, rowFormatId);
		// The subclass hook runs after the base keys are written, so it can add to or overwrite
		// them.
		fillInAdditionalProperties(prop);
		return prop;
	}

	/**
	 * Returns an element representing the template. This is used for saving the element to disk.
	 * Override {@link #fillInAdditionalElement(LNElement)} to serialize the model values of the specific element into
	 * the element.
	 * 
	 * @return element representation
	 */
	public final LNElement getLNElement() {
		// The base values are written before the subclass hook, mirroring getProperties.
		final LNElement elem = new LNElement("Template");
		PropertyXML.setData(elem, AbstractTemplateTreeElement.PROPERTY_ELEMENT_ID, uuid);
		PropertyXML.setEnum(elem, AbstractTemplateTreeElement.PROPERTY_TYPE, type);

		PropertyXML.setData(elem, AbstractTemplateTreeElement.PROPERTY_NAME, name);
		PropertyXML.setData(elem, AbstractTemplateTreeElement.PROPERTY_SYMBOL, symbol);
		PropertyXML.setData(elem, AbstractTemplateTreeElement.PROPERTY_DESCRIPTION, PropertyData.toBinary(description));
		PropertyXML.setInteger(elem, AbstractTemplateTreeElement.PROPERTY_ROW_FORMAT_ID, rowFormatId);
		fillInAdditionalElement(elem);
		return elem;
	}

	/**
	 * Sets the value of the model entry using the setter registered in {@link #setterRegistry} for the key. The root
	 * element is notified if the value changes.
	 * 
	 * @param propertyKey
	 *                        the property key
	 * @param value
	 *                        the model value
	 */
	public void setProperty(final String propertyKey, final Object value) {
		// Keys with no registered setter are ignored without an error or change notification.
		final PanelPropertySetter setter = setterRegistry.get(propertyKey);
		if (setter != null) {
			setter.accept(this, value);
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof AbstractTemplateTreeElement) {
			final AbstractTemplateTreeElement element = (AbstractTemplateTreeElement) obj;
			// Equality and hashing rest on the UUID alone. Name, type and content do not take
			// part.
			return uuid.equals(element.uuid);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}

	/**
	 * Fills in the specific properties to the template map.
	 * 
	 * @param map
	 *                the property map
	 */
	protected abstract void fillInAdditionalProperties(Map<String, Object> map);

	/**
	 * Fills in the specific properties to the template element.
	 * 
	 * @param elem
	 *                 the element
	 */
	protected abstract void fillInAdditionalElement(LNElement elem);

	/**
	 * Adds the given setter instances to handle type-specific sets of properties.
	 * 
	 * @param setter
	 *                   the setters to be registered
	 */
	@SafeVarargs
	protected static <T extends AbstractTemplateTreeElement> void addSetters(final PanelPropertySetter<T, ?>... setter) {
		// A later registration with the same property name replaces the earlier one.
		Stream.of(setter).forEach(s -> setterRegistry.put(s.getPropertyName(), s));
	}

	/**
	 * Possible types of elements within a template tree structure. Each type has a corresponding class.
	 */
	public enum Type {
		/**
		 * The root node of the template tree
		 */
		ROOT(UIName.DE("Ordner"), Symbol.FOLDER_BLUE_16, Resources.FORMAT_FOLDER_ROOT,
				TemplateRootTreeElement::new, TemplateRootTreeElement::new, TemplateRootTreeElement::new)
		,
		/**
		 * A container for organizing template tree elements on the same tree level
		 */
		FOLDER(UIName.DE("Ordner"), Symbol.FOLDER_16, Resources.FORMAT_FOLDER_4_STANDARD,
				TemplateFolderTreeElement::new, TemplateFolderTreeElement::new, TemplateFolderTreeElement::new)
		,
		/**
		 * A set of UI elements that are saved as a {@link NodeTemplateTreeElement}
		 */
		IDE_ELEMENT(UIName.DE("IDE-Element-Template"), Symbol.PREVIEW_16, Resources.FORMAT_CONTENT_BLUE,
				NodeTemplateTreeElement::new, NodeTemplateTreeElement::new, NodeTemplateTreeElement::new)
		,
		/**
		 * A set of source code that is saved as a {@link CodeTemplateTreeElement}
		 */
		CODE(UIName.DE("Quellcode-Template"), Symbol.CODE_JAVA, Resources.FORMAT_CONTENT_BLUE,
				CodeTemplateTreeElement::new, CodeTemplateTreeElement::new, CodeTemplateTreeElement::new);

		private final UIName uiName;
		private final Symbol defaultSymbol;
		private final int defaultRowFormatId;
		private final Function<Map<String, Object>, AbstractTemplateTreeElement> templateFromMap;
		private final Supplier<AbstractTemplateTreeElement> templateFromNothing;
		private final BiFunction<LNElement, String, AbstractTemplateTreeElement> templateFromElement;

		/**
		 * Each type carries three factories: one from a property map, one with no arguments, and
		 * one from an XML element with a settings version.
		 */
		private Type(final UIName uiName, final Symbol defaultSymbol, final int defaultRowFormatId,
				final Function<Map<String, Object>, AbstractTemplateTreeElement> templateFromMap,
				final Supplier<AbstractTemplateTreeElement> templateFromNothing,
				final BiFunction<LNElement, String, AbstractTemplateTreeElement> templateFromElement) {
			this.uiName = uiName;
			this.defaultSymbol = defaultSymbol;
			this.defaultRowFormatId = defaultRowFormatId;
			this.templateFromMap = templateFromMap;
			this.templateFromNothing = templateFromNothing;
			this.templateFromElement = templateFromElement;
		}

		/**
		 * Creates a new template with the specified properties.
		 * 
		 * @param properties
		 *                       properties that define the state of the new template
		 * @return a new instance
		 */
		public AbstractTemplateTreeElement createNewTemplate(final Map<String, Object> properties) {
			return templateFromMap.apply(properties);
		}

		/**
		 * Creates a new template from the specified element.
		 * 
		 * @param element
		 *                       element that contains state of the new template
		 * @param version
		 *                       the settings version of the element
		 * @return a new instance
		 */
		public AbstractTemplateTreeElement createNewTemplate(final LNElement element, final String version) {
			return templateFromElement.apply(element, version);
		}

		/**
		 * Creates a new empty template.
		 * 
		 * @return a new instance
		 */
		public AbstractTemplateTreeElement createNewTemplate() {
			return templateFromNothing.get();
		}

		/**
		 * Returns the label for the element type, used in a model.
		 * 
		 * @return the UI name
		 */
		public UIName getUIName() {
			return uiName;
		}

		/**
		 * @return the default symbol associated with this element type
		 */
		public Symbol getDefaultSymbol() {
			return defaultSymbol;
		}

		/**
		 * @return the default format ID associated with this element type
		 */
		public int getDefaultRowFormatID() {
			return defaultRowFormatId;
		}

		@Override
		public String toString() {
			// This is a localized label, so it must not be used as a persistent key; persistence
			// uses name().
			return DisplayDataFormatContextManager.toDisplayString(uiName);
		}

		@NotNull
		public Data toData() {
			return uiName;
		}
	}

	/**
	 * Represents a setter that can be backed to a {@link PanelModel} object.
	 */
	protected static class PanelPropertySetter<T extends AbstractTemplateTreeElement, V> implements
			BiConsumer<AbstractTemplateTreeElement, Object> {
		private final Function<T, V> getter;
		private final BiConsumer<T, V> setter;
		private final String propertyName;
		private final Class<T> elementClass;

		public PanelPropertySetter(@NotNull final Class<T> elementClass, @NotNull final String propertyName, @NotNull final Function<T, V> getter,
				@NotNull final BiConsumer<T, V> setter) {
			this.elementClass = elementClass;
			this.propertyName = propertyName;
			this.getter = getter;
			this.setter = setter;
		}

		/**
		 * @return the name of the therein backed property
		 */
		@NotNull
		public String getPropertyName() {
			return propertyName;
		}

		@Override
		public void accept(@NotNull final AbstractTemplateTreeElement element, final Object object) {
			// The setter applies only to instances of its registered class; any other element is
			// left unchanged.
			if (elementClass.isAssignableFrom(element.getClass())) {
				final T target = elementClass.cast(element);
				final V current = getter.apply(target);
				// Equal values produce neither a set nor a change notification, which avoids
				// redundant events.
				if (!Util.equals(object, current)) {
					assert object != null;
					// The cast is unchecked; a value of the wrong type fails only when the setter
					// uses it.
					setter.accept(target, (V) object);
					
					// Notification happens only for elements attached under a root; detached
					// elements change silently.
					final TemplateRootTreeElement root = target.getRoot();
					
					if (root != null) {
						root.firePropertyChanged(object);
					}
				}
			}
		}
	}
}
