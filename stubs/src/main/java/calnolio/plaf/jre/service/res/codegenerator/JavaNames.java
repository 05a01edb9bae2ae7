package calnolio.plaf.jre.service.res.codegenerator;

import java.util.Set;

import calnolio.api.rest.contract.ClassNameProvider;
import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.DataStructureEntry;
import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataStructureContentValueType;
import calnolio.api.rest.contract.content.DataTypeContentValueType;
import calnolio.api.rest.contract.content.ResourceContentValueType;
import calnolio.plaf.jre.service.res.messaging.ContainerUtil;

import ln.base_data.Data;
import ln.base_data.text.Name;

/** Stand-in helper (no framework counterpart): Java names and types of the contract elements, for the code generator and its inspection. */
final class JavaNames {
	private static final Set<String> KEYWORDS = Set.of("abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class",
			"const", "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float", "for", "goto", "if",
			"implements", "import", "instanceof", "int", "interface", "long", "native", "new", "package", "private", "protected", "public",
			"return", "short", "static", "strictfp", "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
			"volatile", "while", "true", "false", "null", "var", "record", "yield", "_");

	private JavaNames() {
	}

	/** {@code true} for a name Java takes as identifier (not a keyword). */
	static boolean isIdentifier(String name) {
		if (name == null || name.isEmpty() || KEYWORDS.contains(name) || !Character.isJavaIdentifierStart(name.charAt(0))) {
			return false;
		}
		for (int i = 1; i < name.length(); i++) {
			if (!Character.isJavaIdentifierPart(name.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** {@code true} for a dot-separated package name of identifiers (the empty name is the default package). */
	static boolean isPackageName(String name) {
		if (name == null || name.isEmpty()) {
			return true;
		}
		for (String part : name.split("\\.", -1)) {
			if (!isIdentifier(part)) {
				return false;
			}
		}
		return true;
	}

	/** A Java identifier for the name: characters Java doesn't take become '_', a keyword gets a trailing '_'. */
	static String identifier(String name) {
		if (name == null || name.isEmpty()) {
			return "_unbenannt";
		}
		StringBuilder b = new StringBuilder(name.length() + 1);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			b.append(i == 0 ? (Character.isJavaIdentifierStart(c) ? c : Character.isJavaIdentifierPart(c) ? "_" + c : "_")
					: (Character.isJavaIdentifierPart(c) ? c : '_'));
		}
		String s = b.toString();
		return KEYWORDS.contains(s) ? s + "_" : s;
	}

	/** The field name of an entry: its identifier starting in lower case. */
	static String fieldName(String entryName) {
		String id = identifier(entryName);
		String field = Character.toLowerCase(id.charAt(0)) + id.substring(1);
		return KEYWORDS.contains(field) ? field + "_" : field;
	}

	/** The name with its first character in upper case (for accessor and nested class names). */
	static String capitalized(String entryName) {
		String id = identifier(entryName);
		return Character.toUpperCase(id.charAt(0)) + id.substring(1);
	}

	/** A name as plain text ({@code null} for none). */
	static String text(Name name) {
		return name == null || name.isNIL() ? null : name.stringValue();
	}

	/** Text for a Java string literal. */
	static String literal(String text) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : (text == null ? "" : text).toCharArray()) {
			switch (c) {
			case '"' -> b.append("\\\"");
			case '\\' -> b.append("\\\\");
			case '\n' -> b.append("\\n");
			case '\r' -> b.append("\\r");
			case '\t' -> b.append("\\t");
			default -> b.append(c);
			}
		}
		return b.append('"').toString();
	}

	/** Text for a Javadoc comment (no comment end inside). */
	static String doc(String text) {
		return text == null ? "" : text.replace("*/", "*&#47;").replace("\r", "").replace("\n", " ");
	}

	/** The fully qualified Java class of a contract element that is a class of its own; {@code null} when it has none. */
	static String classOf(Object element) {
		if (element instanceof ContainerResourceDefinition container) {
			return ContainerUtil.getResourceContainerFullClassName(container);
		}
		if (element instanceof ClassNameProvider provider) {
			return provider.getExpandedJavaClassName();
		}
		return null;
	}

	/**
	 * The Java type of a content: the data class of a data type, the container (or class) of a resource, the nested class
	 * {@code nestedName} for a data structure; {@code Object} for anything else.
	 */
	static String typeOf(ContentValueType type, String nestedName) {
		if (type instanceof DataTypeContentValueType dataType && dataType.getDataType() != null) {
			Data<?> nil = dataType.getDataType().NIL();
			return nil == null ? Data.class.getName() : nil.getClass().getName().replace('$', '.');
		}
		if (type instanceof ResourceContentValueType resource) {
			String cls = classOf(resource.getElement());
			return cls == null ? "Object" : cls;
		}
		if (type instanceof DataStructureContentValueType) {
			return nestedName;
		}
		return "Object";
	}

	/** The Java type of an entry: its content type, as {@code java.util.List} of it when the entry holds a list. */
	static String typeOf(DataStructureEntry entry) {
		String type = typeOf(entry.getContentValueType(), capitalized(entry.getCurrentName()));
		return entry.isArray() ? "java.util.List<" + type + ">" : type;
	}
}
