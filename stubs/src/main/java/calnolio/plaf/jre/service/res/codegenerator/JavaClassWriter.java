package calnolio.plaf.jre.service.res.codegenerator;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import calnolio.api.rest.contract.ClassNameProvider;
import calnolio.api.rest.contract.ConstantDefinition;
import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.DataStructureEntriesProvider;
import calnolio.api.rest.contract.DataStructureEntry;
import calnolio.api.rest.contract.EnumDefinition;
import calnolio.api.rest.contract.InterfaceDefinition;
import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.OperationRequirement;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataProvidingContentValueType;
import calnolio.api.rest.contract.content.DataStructureContentValueType;
import calnolio.api.rest.exceptions.ResourceException;
import calnolio.plaf.jre.service.res.messaging.ContainerUtil;

/**
 * Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.JavaClassWriter}: writes the Java
 * source of the classes of a REST contract:
 * <ul>
 * <li>the container of a resource ({@code <path>._message.<Name>Container}): a field with getter and setter per entry
 * of the resource, nested classes for its data structures; the server's container also checks the obligatory
 * entries of an operation; an enumeration becomes a Java enum of its constants;</li>
 * <li>the stub of a resource or service: a method per operation it supports, for the developer to fill in;</li>
 * <li>the stub of an interface, the IMDB root class and its builder.</li>
 * </ul>
 * The source is plain Java; the generated header comment (with the time of generation) is written only when asked
 * for.
 */
public class JavaClassWriter {
	private static final String INDENT = "\t";

	private final boolean withHeader;
	private final ResourceExtractor extractor;

	/**
	 * @param withHeader {@code true} to start every source with a comment that tells it was generated (and when)
	 * @param extractor decides how operation content becomes Java code
	 */
	public JavaClassWriter(boolean withHeader, ResourceExtractor extractor) {
		this.withHeader = withHeader;
		this.extractor = extractor;
	}

	// ---------------------------------------------------------------- containers

	/**
	 * The source of the resource's container class in the package.
	 *
	 * @param clientMode {@code true} for the client's container (plain data), {@code false} for the server's (also
	 *            checks which obligatory entries are missing for an operation)
	 * @throws CodeCreationFailedException when the resource's names are no Java names
	 */
	public String createContainerSourceCode(ContainerResourceDefinition resource, String packageName, boolean clientMode)
			throws CodeCreationFailedException {
		String className = ContainerUtil.getResourceContainerClassName(resource);
		checkNames(resource, packageName, className);
		StringBuilder b = new StringBuilder();
		header(b, packageName);
		String description = resource.getResourceDescription();
		if (resource instanceof EnumDefinition) {
			b.append("/** Aufzählung '").append(JavaNames.doc(resource.getClassName())).append("'")
					.append(description == null || description.isBlank() ? "" : ": " + JavaNames.doc(description)).append(" */\n");
			b.append("public enum ").append(className).append(" {\n");
			List<String> constants = new ArrayList<>();
			for (ResourceDefinition child : resource.getResourceDefinitionChildren()) {
				if (child instanceof ConstantDefinition constant && JavaNames.text(constant.getName()) != null) {
					constants.add(INDENT + JavaNames.identifier(JavaNames.text(constant.getName())));
				}
			}
			b.append(String.join(",\n", constants)).append(constants.isEmpty() ? "" : "\n").append("}\n");
			return b.toString();
		}
		b.append("/**\n * Container der Ressource '").append(JavaNames.doc(resource.getClassName())).append("'");
		b.append(clientMode ? " (Client)" : " (Server)").append(".\n");
		if (description != null && !description.isBlank()) {
			b.append(" * <p>\n * ").append(JavaNames.doc(description)).append("\n");
		}
		b.append(" */\n");
		b.append("public class ").append(className).append(" implements java.io.Serializable {\n");
		b.append(INDENT).append("private static final long serialVersionUID = 1L;\n");
		appendEntries(b, INDENT, resource.getDataStructureEntries(), !clientMode);
		b.append("}\n");
		return b.toString();
	}

	/** Fields, accessors and nested structure classes of the entries, indented; with the obligation check when asked. */
	private void appendEntries(StringBuilder b, String indent, List<? extends DataStructureEntry> entries, boolean withCheck) {
		Map<String, DataStructureEntry> fields = new LinkedHashMap<>();
		for (DataStructureEntry entry : entries) {
			String field = JavaNames.fieldName(entry.getCurrentName());
			String unique = field;
			for (int i = 2; fields.containsKey(unique); i++) {
				unique = field + i;
			}
			fields.put(unique, entry);
		}
		for (Map.Entry<String, DataStructureEntry> e : fields.entrySet()) {
			DataStructureEntry entry = e.getValue();
			b.append('\n').append(indent).append("/** ").append(JavaNames.doc(entry.getCurrentName())).append(" (Anlegen: ")
					.append(requirement(entry.getCreateOperationRequirement())).append(", Lesen: ")
					.append(requirement(entry.getReadOperationRequirement())).append(", Ändern: ")
					.append(requirement(entry.getUpdateOperationRequirement())).append(") */\n");
			b.append(indent).append("private ").append(JavaNames.typeOf(entry)).append(' ').append(e.getKey()).append(";\n");
		}
		for (Map.Entry<String, DataStructureEntry> e : fields.entrySet()) {
			String type = JavaNames.typeOf(e.getValue());
			String accessor = Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1);
			b.append('\n').append(indent).append("public ").append(type).append(" get").append(accessor).append("() {\n");
			b.append(indent).append(INDENT).append("return ").append(e.getKey()).append(";\n");
			b.append(indent).append("}\n\n");
			b.append(indent).append("public void set").append(accessor).append('(').append(type).append(" value) {\n");
			b.append(indent).append(INDENT).append("this.").append(e.getKey()).append(" = value;\n");
			b.append(indent).append("}\n");
		}
		if (withCheck) {
			appendObligationCheck(b, indent, fields);
		}
		for (DataStructureEntry entry : fields.values()) {
			if (entry.getContentValueType() instanceof DataStructureContentValueType structure && structure.getElement() != null) {
				b.append('\n').append(indent).append("/** Struktur des Eintrags '").append(JavaNames.doc(entry.getCurrentName())).append("'. */\n");
				b.append(indent).append("public static class ").append(JavaNames.capitalized(entry.getCurrentName()))
						.append(" implements java.io.Serializable {\n");
				b.append(indent).append(INDENT).append("private static final long serialVersionUID = 1L;\n");
				appendEntries(b, indent + INDENT, structure.getElement().getDataStructureEntries(), withCheck);
				b.append(indent).append("}\n");
			}
		}
	}

	private static void appendObligationCheck(StringBuilder b, String indent, Map<String, DataStructureEntry> fields) {
		b.append('\n').append(indent).append("/**\n").append(indent)
				.append(" * Die Pflichteinträge, die für die Operation fehlen (null sind).\n").append(indent)
				.append(" *\n").append(indent).append(" * @param operation \"CREATE\", \"READ\" oder \"UPDATE\"\n").append(indent)
				.append(" */\n");
		b.append(indent).append("public java.util.List<String> getMissingObligatoryEntries(String operation) {\n");
		b.append(indent).append(INDENT).append("java.util.List<String> missing = new java.util.ArrayList<>();\n");
		for (Map.Entry<String, DataStructureEntry> e : fields.entrySet()) {
			DataStructureEntry entry = e.getValue();
			List<String> ops = new ArrayList<>();
			if (entry.getCreateOperationRequirement() == OperationRequirement.OBLIGATION) {
				ops.add("\"CREATE\"");
			}
			if (entry.getReadOperationRequirement() == OperationRequirement.OBLIGATION) {
				ops.add("\"READ\"");
			}
			if (entry.getUpdateOperationRequirement() == OperationRequirement.OBLIGATION) {
				ops.add("\"UPDATE\"");
			}
			if (ops.isEmpty()) {
				continue;
			}
			b.append(indent).append(INDENT).append("if (").append(e.getKey()).append(" == null && java.util.List.of(")
					.append(String.join(", ", ops)).append(").contains(operation)) {\n");
			b.append(indent).append(INDENT).append(INDENT).append("missing.add(").append(JavaNames.literal(entry.getCurrentName())).append(");\n");
			b.append(indent).append(INDENT).append("}\n");
		}
		b.append(indent).append(INDENT).append("return missing;\n");
		b.append(indent).append("}\n");
	}

	private static String requirement(OperationRequirement requirement) {
		if (requirement == null) {
			return "optional";
		}
		return switch (requirement) {
		case OBLIGATION -> "Pflicht";
		case OPTIONAL -> "optional";
		case FORBIDDEN -> "nicht erlaubt";
		};
	}

	private static void checkNames(ContainerResourceDefinition resource, String packageName, String className) throws CodeCreationFailedException {
		if (!JavaNames.isIdentifier(className)) {
			throw new CodeCreationFailedException("Der Klassenname '" + className + "' der Ressource ist kein gültiger Java-Name.");
		}
		if (!JavaNames.isPackageName(packageName)) {
			throw new CodeCreationFailedException("Der Paketname '" + packageName + "' der Ressource '" + resource.getClassName()
					+ "' ist kein gültiger Java-Name.");
		}
	}

	// ---------------------------------------------------------------- stubs

	/** The source of the stub of the resource (or service): a method per operation it supports, to be filled in. */
	public String createResourceStubSourceCode(ContainerResourceDefinition resource) {
		String fullName = resource.getExpandedJavaClassName();
		String packageName = ContainerUtil.getPackage(fullName);
		String className = ContainerUtil.getClassNameWithoutPackage(fullName);
		StringBuilder b = new StringBuilder();
		header(b, packageName);
		b.append("/**\n * Ressource '").append(JavaNames.doc(className)).append("'.\n");
		String description = resource.getResourceDescription();
		if (description != null && !description.isBlank()) {
			b.append(" * <p>\n * ").append(JavaNames.doc(description)).append("\n");
		}
		b.append(" * <p>\n * Der Inhalt wird im Container {@link ").append(ContainerUtil.getResourceContainerFullClassName(resource))
				.append("} übertragen.\n */\n");
		b.append("public class ").append(className).append(" {\n");
		boolean first = true;
		for (OperationType type : OperationType.values()) {
			Operation operation = resource.getOperation(type);
			if (operation == null) {
				continue;
			}
			b.append(first ? "" : "\n");
			first = false;
			appendOperationMethod(b, resource, className, type, operation);
		}
		b.append("}\n");
		return b.toString();
	}

	private void appendOperationMethod(StringBuilder b, ContainerResourceDefinition resource, String className, OperationType type, Operation operation) {
		ContentValueType request = type.isRequestEnabled() ? operation.getRequestContentValueType() : null;
		ContentValueType response = type.isResponseEnabled() ? operation.getResponseContentValueType() : null;
		ContentValueType addressed = response != null ? response : request;
		boolean byID = addressed != null && extractor.isResource(addressed, resource.isDynamic(), operation);
		List<String> parameters = new ArrayList<>();
		if (byID) {
			parameters.add("String id");
		}
		if (request != null) {
			parameters.add(javaType(resource, request) + " request");
		}
		String result = response == null ? "void" : javaType(resource, response);
		String method = type.name().toLowerCase();
		b.append(INDENT).append("/** ").append(operationText(type)).append(byID ? " (die Ressource mit der ID)" : "").append(". */\n");
		b.append(INDENT).append("public ").append(result).append(' ').append(method).append('(').append(String.join(", ", parameters))
				.append(") throws ").append(ResourceException.class.getName()).append(" {\n");
		b.append(INDENT).append(INDENT).append("throw new UnsupportedOperationException(")
				.append(JavaNames.literal("Die Operation '" + method + "' der Ressource '" + className + "' ist noch nicht umgesetzt."))
				.append(");\n");
		b.append(INDENT).append("}\n");
	}

	/** The Java type a content travels as: a single value or the container; a list of it where the content is an array. */
	private String javaType(ContainerResourceDefinition resource, ContentValueType content) {
		boolean oneEntry = extractor.isContentWithOneStructureEntry(content);
		String type = JavaNames.typeOf(content, ContainerUtil.getResourceContainerFullClassName(resource));
		if (content instanceof DataStructureContentValueType) {
			type = ContainerUtil.getResourceContainerFullClassName(resource);
		}
		if (content instanceof DataProvidingContentValueType providing && extractor.isTypeContentArray(providing, oneEntry)) {
			return "java.util.List<" + type + ">";
		}
		return type;
	}

	private static String operationText(OperationType type) {
		return switch (type) {
		case CREATE -> "Anlegen";
		case READ -> "Lesen";
		case UPDATE -> "Ändern";
		case DELETE -> "Löschen";
		case EXECUTE -> "Ausführen";
		};
	}

	/**
	 * The source of the stub of an interface.
	 *
	 * @param imports the classes to import (the base interfaces from other packages)
	 * @param extended the base interfaces, comma-separated without package; empty for none
	 */
	public String createInterfaceStubSourceCode(InterfaceDefinition node, List<String> imports, String extended) {
		String fullName = node instanceof ClassNameProvider provider ? provider.getExpandedJavaClassName() : "Interface";
		String packageName = ContainerUtil.getPackage(fullName);
		String className = ContainerUtil.getClassNameWithoutPackage(fullName);
		StringBuilder b = new StringBuilder();
		header(b, packageName);
		if (imports != null && !imports.isEmpty()) {
			for (String i : imports) {
				b.append("import ").append(i).append(";\n");
			}
			b.append('\n');
		}
		b.append("/** Schnittstelle '").append(JavaNames.doc(className)).append("'. */\n");
		b.append("public interface ").append(className);
		if (extended != null && !extended.isBlank()) {
			b.append(" extends ").append(extended);
		}
		b.append(" {\n");
		if (node instanceof DataStructureEntriesProvider provider) {
			boolean first = true;
			for (DataStructureEntry entry : provider.getDataStructureEntries()) {
				b.append(first ? "" : "\n");
				first = false;
				b.append(INDENT).append("/** ").append(JavaNames.doc(entry.getCurrentName())).append(" */\n");
				b.append(INDENT).append(JavaNames.typeOf(entry)).append(" get").append(JavaNames.capitalized(entry.getCurrentName())).append("();\n");
			}
		}
		b.append("}\n");
		return b.toString();
	}

	// ---------------------------------------------------------------- IMDB root and builder

	/**
	 * The source of the IMDB root class of a schema: it names the schema and the classes of its resources and
	 * enumerations.
	 *
	 * @param imports the classes of the definitions from other packages
	 */
	public String createIMDBRootSourceCode(String packageName, String className, ResourceDefinitionRoot root,
			List<? extends ContainerResourceDefinition> containerDefinitions, List<? extends EnumDefinition> enumDefinitions, List<String> imports) {
		StringBuilder b = new StringBuilder();
		header(b, packageName);
		if (imports != null && !imports.isEmpty()) {
			for (String i : imports) {
				b.append("import ").append(i).append(";\n");
			}
			b.append('\n');
		}
		String schemaID = root == null || root.getSchemaID() == null || root.getSchemaID().isNIL() ? "" : root.getSchemaID().stringValue();
		b.append("/** Wurzel des IMDB-Schemas '").append(JavaNames.doc(className)).append("'. */\n");
		b.append("public class ").append(className).append(" {\n");
		b.append(INDENT).append("/** Die ID des Schemas. */\n");
		b.append(INDENT).append("public static final String SCHEMA_ID = ").append(JavaNames.literal(schemaID)).append(";\n\n");
		b.append(INDENT).append("/** Die Klassen der Ressourcen mit Container. */\n");
		b.append(INDENT).append("public static final java.util.List<Class<?>> RESOURCE_CLASSES = java.util.List.of(")
				.append(classLiterals(containerDefinitions)).append(");\n\n");
		b.append(INDENT).append("/** Die Klassen der Aufzählungen. */\n");
		b.append(INDENT).append("public static final java.util.List<Class<?>> ENUM_CLASSES = java.util.List.of(")
				.append(classLiterals(enumDefinitions)).append(");\n");
		b.append("}\n");
		return b.toString();
	}

	private static String classLiterals(List<? extends ContainerResourceDefinition> definitions) {
		List<String> literals = new ArrayList<>();
		for (ContainerResourceDefinition d : definitions == null ? List.<ContainerResourceDefinition>of() : definitions) {
			String name = ContainerUtil.getClassNameWithoutPackage(d);
			if (name != null && !name.isEmpty()) {
				literals.add(name + ".class");
			}
		}
		return String.join(", ", literals);
	}

	/** The source of the builder of an IMDB root class {@code className}: the class {@code <className>Builder}. */
	public static String createIMDBBuilderSourceCode(String packageName, String className) {
		StringBuilder b = new StringBuilder();
		if (packageName != null && !packageName.isEmpty()) {
			b.append("package ").append(packageName).append(";\n\n");
		}
		b.append("/** Erzeugt die Wurzel {@link ").append(className).append("} des IMDB-Schemas. */\n");
		b.append("public class ").append(className).append("Builder {\n");
		b.append(INDENT).append("/** Eine neue Wurzel. */\n");
		b.append(INDENT).append("public ").append(className).append(" build() {\n");
		b.append(INDENT).append(INDENT).append("return new ").append(className).append("();\n");
		b.append(INDENT).append("}\n");
		b.append("}\n");
		return b.toString();
	}

	// ---------------------------------------------------------------- common

	private void header(StringBuilder b, String packageName) {
		if (withHeader) {
			b.append("// Erzeugt aus dem REST-Vertrag am ")
					.append(LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm"))).append(".\n");
		}
		if (packageName != null && !packageName.isEmpty()) {
			b.append("package ").append(packageName).append(";\n\n");
		}
	}
}
