/*
 * Static helpers for the IDE node tree and for generated names. Tree helpers share one recursive
 * walker, collectNodes, which goes depth-first from a start node through getChildrenIterator and
 * feeds both the combo box model and getIDENodes. calcPathToRoot climbs the parents and puts the
 * outermost PackageHolder first, and buildAbsolutePackagePathFor joins the local package paths of
 * the holders it is given, in that order. The text helpers fill %key% placeholders, turn a string
 * into a legal Java identifier and capitalise the first letter. They also make identifiers or
 * names unique against a list owned by the caller, which they append to.
 */
package com.calnolio.common.ide.util;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datastructure.TableDefinitionNode;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.structure.PackageHolder;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import ln.base_data.DataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.IdentifierPath;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InternalIDEUtil {

	private InternalIDEUtil() {
		throw new AssertionError();
	}

	/**
	 * Null text passes through as null instead of failing inside the placeholder scan.
	 */
	public static String replace(String text, Map<String, String> replacements) {
		return text != null ? replacePlaceholders(text, replacements) : null;
	}

	public static <T extends IDENode> LNComboBoxModel createLNComboBoxModel(
			IDENode node, Class<T> nodeType, @Nullable Object selectedItem) {
		// The list follows the tree's pre-order and includes node itself when it is an instance of
		// nodeType.
		ArrayList<T> subNodes = new ArrayList<>();
		collectNodes(subNodes, node, nodeType);
		DefaultLNComboBoxModel boxModel = new DefaultLNComboBoxModel(subNodes);
		boxModel.setSelectedItem(selectedItem);
		return boxModel;
	}

	/**
	 * Error texts are returned instead of throwing for null or blank input. Example: " 1a-b "
	 * trims to "1a-b", and '1' may only be an identifier part, so the result starts "_1"; then
	 * 'a', '-' and 'b' give "_1a_b".
	 */
	public static String convertToJavaIdentifier(@Nullable String string) {
		if (string == null) {
			return "[ERROR: string = null]";
		}
		string = string.trim();
		if (string.length() == 0) {
			return "[ERROR: string.length() = 0]";
		}
		StringBuilder identifier = new StringBuilder();

		char firstChar = string.charAt(0);
		if (Character.isJavaIdentifierStart(firstChar)) {
			identifier.append(firstChar);
		} else {
			// A first char that cannot start an identifier gets an underscore prefix. The char
			// itself is kept if it is a legal part, such as a digit, and is otherwise also
			// replaced, so "-x" becomes "__x".
			identifier.append("_");
			if (Character.isJavaIdentifierPart(firstChar)) {
				identifier.append(firstChar);
			} else {
				identifier.append("_");
			}
		}

		for (int i = 1, l = string.length(); i < l; i++) {
			char c = string.charAt(i);
			if (Character.isJavaIdentifierPart(c)) {
				identifier.append(c);
			} else {
				identifier.append("_");
			}
		}
		return identifier.toString();
	}

	/**
	 * Identifiers are appended in stream order, so holders with local paths [com] and then [acme,
	 * ui] give [com, acme, ui]. The stream is consumed, so it can't be reused.
	 */
	public static IdentifierPath buildAbsolutePackagePathFor(Stream<PackageHolder> pathToRoot) {
		List<Identifier> identifiers = new ArrayList<>();
		pathToRoot.forEach((packageHolder) -> {
			IdentifierPath packagePath = packageHolder.getLocalPackagePath();
			for (int i = 0, l = packagePath.length(); i < l; i++) {
				identifiers.add(packagePath.get(i));
			}
		});
		return IdentifierPath.valueOf(identifiers.toArray(new Identifier[identifiers.size()]));
	}

	public static Stream<PackageHolder> calcPathToRoot(@Nullable IDENode node) {
		if (node == null) {
			return Stream.empty();
		}
		List<PackageHolder> path = new ArrayList<>();
		// Ancestors that are not PackageHolders are skipped, but the climb continues through them
		// until getParent returns null. Inserting at index 0 reverses the climb, so the root-most
		// holder ends up first.
		for (IDENode curr = node; curr != null; curr = curr.getParent()) {
			if (curr instanceof PackageHolder) {
				path.add(0, (PackageHolder) curr);
			}
		}
		return path.stream();
	}

	/**
	 * A null root gives an empty mutable list, never null.
	 */
	public static <T extends IDENode> List<T> getIDENodes(AbstractIDENode rootNode, Class<T> ideNodeClass) {
		List<T> referencedNodes = new ArrayList<>();
		if (rootNode != null) {
			collectNodes(referencedNodes, rootNode, ideNodeClass);
		}
		return referencedNodes;
	}

	public static List<String> getColumns(@Nullable TableDefinitionNode definitionNode, NodeResolver nodeResolver) {
		List<String> columns = new ArrayList<>();
		// A null definition gives an empty list; otherwise names keep the order that
		// getDataColumns returns.
		if (definitionNode != null) {
			for (DataColumn col : definitionNode.getDataColumns(nodeResolver)) {
				columns.add(col.getColumnName());
			}
		}
		return columns;
	}

	public static String getCamelCaseName(@NotNull final String name) {
		// Only the first char changes: "fooBar" gives "FooBar", and an empty string is returned as
		// is.
		if (name.length() > 0 && !Character.isUpperCase(name.charAt(0))) {
			return Character.toUpperCase(name.charAt(0)) + name.substring(1);
		}
		return name;
	}

	@Nullable
	public static String getJavaType(@Nullable Object object, boolean list) {
		String type = null;
		if (object instanceof JavaSourceCodeHolder) {
			String qName = ((JavaSourceCodeHolder) object).getQualifiedClassName();
			String pName = ((JavaSourceCodeHolder) object).getPackageName();
			// The package name plus its dot is cut from the qualified name. So "a.b.Outer.Inner"
			// in package "a.b" gives "Outer.Inner", and a nested class keeps its outer class name.
			type = qName.substring(pName.length() + 1);
		} else if (object instanceof UserDefinedDataIDENode) {
			// The type name comes from the runtime class of the base data type's NIL value.
			type = ((UserDefinedDataIDENode) object).getBaseDataType().NIL().getClass().getSimpleName();
		} else if (object instanceof DataType) {
			type = ((DataType) object).NIL().getClass().getSimpleName();
		}
		// The list wrapper is applied only when a type was found, so an unsupported object gives
		// null even with list set.
		return type != null && list ? "WritableList<" + type + ">" : type;
	}

	@NotNull
	public static Identifier createUniqueIdentifier(Name name, List<String> existingIdentifiers) {
		// The name is converted to an Identifier and then suffixed with "_n" if it is already
		// taken. The chosen string is added to existingIdentifiers, so that list must be mutable,
		// and repeated calls with the same list never return the same value.
		Identifier id = Identifier.TYPE.convert(name);
		return Identifier.valueOf(makeUnique(id.stringValue(), "_", existingIdentifiers));
	}

	@NotNull
	public static Name createUniqueName(Identifier id, List<String> existingNames) {
		// Same scheme as createUniqueIdentifier but with a space separator, so a taken "Order"
		// becomes "Order 1".
		Name name = Name.TYPE.convert(id);
		return Name.valueOf(makeUnique(name.stringValue(), " ", existingNames));
	}

	/**
	 * Each '%' toggles between literal mode and key mode. Known keys are replaced, and unknown
	 * keys are written back with their percent signs. An unclosed trailing '%' is emitted with its
	 * partial key. With {n→x}, "a%n%b%m%" gives "axb%m%", and "50%" stays "50%".
	 */
	private static String replacePlaceholders(String text, Map<String, String> replacements) {
		char PLACEHOLDER = '%';
		boolean replaceMode = false;
		StringBuilder out = new StringBuilder(), keyBuffer = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == PLACEHOLDER) {
				if (replaceMode) {
					String replacement = replacements.get(keyBuffer.toString());
					if (replacement != null) {
						out.append(replacement);
					} else {
						out.append(PLACEHOLDER).append(keyBuffer.toString()).append(PLACEHOLDER);
					}
					keyBuffer = new StringBuilder();
				}
				replaceMode = !replaceMode;
			} else if (replaceMode) {
				keyBuffer.append(c);
			} else {
				out.append(c);
			}
		}
		if (replaceMode) {
			out.append(PLACEHOLDER).append(keyBuffer);
		}
		return out.toString();
	}

	private static <T extends IDENode> void collectNodes(List<T> dst, IDENode parentNode, Class<T> filterType) {
		// Each node is checked before its children, so results come in pre-order. The unchecked
		// cast is backed by the isInstance test, and the recursion depth equals the tree depth.
		if (filterType.isInstance(parentNode)) {
			dst.add((T) parentNode);
		}
		parentNode.getChildrenIterator().forEachRemaining((child) ->
				collectNodes(dst, child, filterType)
		);
	}

	private static String makeUnique(String identifier, String postfixSeperator, List<String> existingIdentifiers) {
		// Suffixes are tried from 1 upward. With base "id" and separator "_", when "id" and "id_1"
		// are taken the result is "id_2". The result is recorded in the list either way.
		if (existingIdentifiers.contains(identifier)) {
			int postfix = 1;
			StringBuilder postfixedIdentifier = new StringBuilder(identifier + postfixSeperator + postfix);
			while (existingIdentifiers.contains(postfixedIdentifier.toString())) {
				// drop the whole numeric postfix, which may have more than one digit
				postfixedIdentifier.setLength(identifier.length() + postfixSeperator.length());
				postfixedIdentifier.append(++postfix);
			}
			existingIdentifiers.add(postfixedIdentifier.toString());
			return postfixedIdentifier.toString();
		} else {
			existingIdentifiers.add(identifier);
			return identifier;
		}
	}
}
