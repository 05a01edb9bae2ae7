package com.calnolio.common.ide.nodes;

import com.calnolio.lisa.widgets.selectionsearch.selection.SearchSelectableElement;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The kind of an IDE node class, as the search and the reference fields tell nodes apart. Each kind belongs to a
 * {@link NodeClassCategory} (and to {@link NodeClassCategory#ALL}); the kinds of the divisible data type categories
 * are divided further by the {@link ParameterCategory} of the data type.
 */
public enum NodeClassType implements SearchSelectableElement {
	/**
	 * The declaration order is the order of values(), which the lists and the category
	 * registration follow. valueOf(String, NodeClassType) matches on name(), so renaming a
	 * constant makes the old name fall back to the default.
	 */
	NONE("Element", NodeClassCategory.OTHERS),
	FOLDER("Ordner", NodeClassCategory.GENERAL),
	PACKAGE("Paket", NodeClassCategory.GENERAL),
	MODULE("Modul", NodeClassCategory.GENERAL),
	DESCRIPTION("Beschreibung", NodeClassCategory.GENERAL),
	TEST_NODE("Testelement", NodeClassCategory.GENERAL),
	SCRIPT_MAIN("Startklasse", NodeClassCategory.GENERAL),
	JAVA("Java-Klasse", NodeClassCategory.GENERAL),
	GENERIC_JAVA_CLASS("Generische Java-Klasse", NodeClassCategory.GENERAL),
	TASK("Aufgabe", NodeClassCategory.GENERAL),
	TRANSFORMER("Transformator", NodeClassCategory.GENERAL),
	TIMER("Timer", NodeClassCategory.GENERAL),
	CONNECTION("Verbindung", NodeClassCategory.OTHERS),

	FIELD("Feld", NodeClassCategory.VARIABLES),
	TABLE("Tabelle", NodeClassCategory.VARIABLES),
	COLLECTION("Sammlung", NodeClassCategory.VARIABLES),
	VARIABLE("Variable", NodeClassCategory.VARIABLES),
	/**
	 * Input parameters are left out of NODE_USABILITY, like NONE, but they stay in ONLY_NODES.
	 */
	INPUT_PARAMETER("Eingabeparameter", NodeClassCategory.VARIABLES),

	REST_MODULE("RQL-Modul", NodeClassCategory.RQL),
	REST_SCHEMA("REST-Schema", NodeClassCategory.RQL),
	RQL_SCHEMA("RQL-Schema", NodeClassCategory.RQL),
	REST_INTERFACE("RQL-Schnittstelle", NodeClassCategory.RQL),
	REST_OBJECT_CLASS("RQL-Objektklasse", NodeClassCategory.RQL),
	REST_OBJECT("RQL-Objekt", NodeClassCategory.RQL),
	REST_SINGLETON("RQL-Singleton", NodeClassCategory.RQL),
	REST_SERVICE("RQL-Service", NodeClassCategory.RQL),
	REST_RESOURCE_DIRECTORY("RQL-Verzeichnis", NodeClassCategory.RQL),
	REST_ENUM("RQL-Aufzählung", NodeClassCategory.RQL),
	REST_CONSTANT("RQL-Konstante", NodeClassCategory.RQL),
	RQL_ROLE("RQL-Rolle", NodeClassCategory.RQL),
	RESOURCE_FIELD_TYPE("RQL-Datenstruktur", NodeClassCategory.RQL),

	JDBC_DATA_MODEL("JDBC-Datenmodell", NodeClassCategory.DATA_MODEL),
	DATA_MODEL_TABLE("Datenmodelltabelle", NodeClassCategory.DATA_MODEL),
	DATA_MODEL_TABLE_RELATION("Tabellenbeziehung", NodeClassCategory.DATA_MODEL),
	INDEX("Index", NodeClassCategory.DATA_MODEL),
	ANALYSIS_DATA_MODEL("Analysis-Services-Datenmodell", NodeClassCategory.DATA_MODEL),
	ANALYSIS_CUBE_ELEMENT("Cube", NodeClassCategory.DATA_MODEL),
	DIMENSION_ELEMENT("Dimension", NodeClassCategory.DATA_MODEL),
	ATTRIBUTE("Attribut", NodeClassCategory.DATA_MODEL),
	ATTRIBUTE_HIERARCHY("Attributhierarchie", NodeClassCategory.DATA_MODEL),
	CALCULATED_ELEMENT("Berechnetes Element", NodeClassCategory.DATA_MODEL),

	STYLE_SHEET("Stylesheet", NodeClassCategory.STYLING),
	ELEMENT_STYLE_SHEET("Element-Stylesheet", NodeClassCategory.STYLING),
	ELEMENT_SELECTOR("Elementselektor", NodeClassCategory.STYLING),
	STYLE_VARIABLE("Style-Variable", NodeClassCategory.STYLING),
	STYLE_PROPERTY_ASSIGN("Style-Eigenschaft", NodeClassCategory.STYLING),
	EXPRESSION_NODE("Ausdruck", NodeClassCategory.STYLING),
	METHOD_CALL_NODE("Methodenaufruf", NodeClassCategory.STYLING),

	UI("Oberflächenelement", NodeClassCategory.USER_INTERFACE),
	MENU("Menü", NodeClassCategory.USER_INTERFACE),
	DIAGRAM("Diagramm", NodeClassCategory.USER_INTERFACE),
	PIVOT_TABLE("Pivottabelle", NodeClassCategory.USER_INTERFACE),
	TABLE_VIEW("Tabellenansicht", NodeClassCategory.USER_INTERFACE),
	THEATER("Theater", NodeClassCategory.USER_INTERFACE),
	STAGE("Bühne", NodeClassCategory.USER_INTERFACE),
	STAGE_BAR("Bühnenleiste", NodeClassCategory.USER_INTERFACE),
	SCENE("Szene", NodeClassCategory.USER_INTERFACE),
	VISUAL("Visual", NodeClassCategory.USER_INTERFACE),
	THEATER_VISUAL("Theater (Visual)", NodeClassCategory.USER_INTERFACE),
	STAGE_VISUAL("Bühne (Visual)", NodeClassCategory.USER_INTERFACE),
	STAGE_BAR_VISUAL("Bühnenleiste (Visual)", NodeClassCategory.USER_INTERFACE),
	TREE_VISUAL("Baum (Visual)", NodeClassCategory.USER_INTERFACE),

	/**
	 * Defined data types belong to DATA_TYPES and are still in NODE_USABILITY, because only the
	 * static and imported data types are left out there. Each data type kind has a category of its
	 * own.
	 */
	DEFINED_DATA_TYPE_NODE("Datentyp (Benutzerdefiniert)", NodeClassCategory.DEFINED_DATA_TYPE),
	STATIC_DATA_TYPE_NODE("Datentyp (Statisch)", NodeClassCategory.STATIC_DATA_TYPE),
	IMPORT_DATA_TYPE_NODE("Datentyp (Import)", NodeClassCategory.IMPORT_DATA_TYPE),
	DATA_STRUCTURE_NODE("Datenstruktur", NodeClassCategory.DATA_STRUCTURE);

	/**
	 * The kinds of data types.
	 */
	public static final List<NodeClassType> DATA_TYPES = Collections.unmodifiableList(
			Arrays.asList(DEFINED_DATA_TYPE_NODE, STATIC_DATA_TYPE_NODE, IMPORT_DATA_TYPE_NODE));

	/**
	 * Every kind of node, that is every kind but the data types.
	 */
	public static final List<NodeClassType> ONLY_NODES = Collections.unmodifiableList(
			Arrays.stream(values()).filter(type -> !DATA_TYPES.contains(type)).collect(Collectors.toList()));

	/**
	 * The kinds of the nodes a project holds, which can be created and referenced: every kind but {@link #NONE}, the
	 * input parameters and the static and imported data types, which are no nodes of the project.
	 */
	public static final List<NodeClassType> NODE_USABILITY = Collections.unmodifiableList(
			EnumSet.complementOf(EnumSet.of(NONE, INPUT_PARAMETER, STATIC_DATA_TYPE_NODE, IMPORT_DATA_TYPE_NODE))
					.stream().collect(Collectors.toList()));

	static {
		// The static block runs after all constants and the lists above. Every kind is added to
		// ALL and to its own category before the categories are frozen, so no kind may be
		// registered after this point.
		for (NodeClassType type : values()) {
			NodeClassCategory.ALL.addType(type);
			type.category.addType(type);
		}
		NodeClassCategory.freeze();
	}

	private final UIText localizedText;
	private final NodeClassCategory category;

	NodeClassType(String textDE, NodeClassCategory category) {
		this.localizedText = UIText.DE(textDE);
		this.category = category;
	}

	/**
	 * @return the name of the kind, for display.
	 */
	@Override
	@NotNull
	public Data getLocalizedText() {
		return localizedText;
	}

	@NotNull
	public NodeClassCategory getCategory() {
		return category;
	}

	/**
	 * The subkinds of a kind of a divisible category: one per selectable {@link ParameterCategory}.
	 *
	 * @return the subkinds, empty for a kind that is not divided.
	 */
	@NotNull
	public List<ParameterCategoryWrapper> getChildren() {
		// Kinds of a non-divisible category have no subkinds. For a divisible one, each call
		// builds new wrappers, which is why the wrapper defines equals and hashCode.
		if (!category.isDivisible()) {
			return Collections.emptyList();
		}
		return ParameterCategory.SELECTABLE_CATEGORIES.stream()
				.map(parameterCategory -> new ParameterCategoryWrapper(this, parameterCategory))
				.collect(Collectors.toList());
	}

	public boolean hasChildren() {
		// This answers from the category alone, without building the wrappers that getChildren
		// would create.
		return category.isDivisible();
	}

	/**
	 * @return the symbol of the nodes of the given node ID, NIL for an unknown ID.
	 */
	@NotNull
	public static Symbol getSymbol(@NotNull NodeID nodeID) {
		IDENodeMetaInfo metaInfo = IDENodeMetaInfo.getNodeMetaInfo(nodeID);
		// Both an unknown node ID and meta info without a default symbol give NIL, so null is
		// never returned.
		return metaInfo == null || metaInfo.getDefaultNodeSymbol() == null ? Symbol.NIL : metaInfo.getDefaultNodeSymbol();
	}

	/**
	 * @return the kind of the given name, or the default value if the name is <code>null</code> or names no kind.
	 */
	public static NodeClassType valueOf(@Nullable String name, NodeClassType defaultValue) {
		// Unlike Enum.valueOf, this never throws: a null or unknown name gives the default. The
		// match is case-sensitive.
		if (name != null) {
			for (NodeClassType type : values()) {
				if (type.name().equals(name)) {
					return type;
				}
			}
		}
		return defaultValue;
	}

	/**
	 * A kind of data type nodes, narrowed to the data types of one {@link ParameterCategory}.
	 */
	public static final class ParameterCategoryWrapper implements SearchSelectableElement {

		private final NodeClassType nodeClassType;
		private final ParameterCategory parameterCategory;

		public ParameterCategoryWrapper(@NotNull NodeClassType nodeClassType, @NotNull ParameterCategory parameterCategory) {
			this.nodeClassType = nodeClassType;
			this.parameterCategory = parameterCategory;
		}

		@Override
		@NotNull
		public Data getLocalizedText() {
			// For example, this gives "Datentyp (Statisch): " followed by the name of the
			// parameter category.
			return UIText.textDE("%1: %2")
					.param("%1", nodeClassType.getLocalizedText())
					.param("%2", parameterCategory.getName())
					.build();
		}

		@Override
		public boolean equals(Object o) {
			// Equality uses identity of both the kind and the parameter category, so wrappers
			// built by separate getChildren calls still match. hashCode uses the same two fields.
			return o instanceof ParameterCategoryWrapper && ((ParameterCategoryWrapper) o).nodeClassType == nodeClassType
					&& ((ParameterCategoryWrapper) o).parameterCategory == parameterCategory;
		}

		@Override
		public int hashCode() {
			return Objects.hash(nodeClassType, parameterCategory);
		}
	}
}
