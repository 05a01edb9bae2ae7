package com.calnolio.common.ide.externaleditor.filehandler.scanner;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.externaleditor.ExternalEditorSynchronisationUtil;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.java.JavaVisibility;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.PackageHolder;
import com.calnolio.common.ide.nodes.structure.PackageNode;
import com.sun.source.tree.ModifiersTree;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import javax.lang.model.element.Modifier;

import ln.base_util.IteratorUtil;
import ln.base_util.Tree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class offers utility methods for the scanner implementations.
 */
abstract class ScannerUtil {

	/**
	 * Private constructor to prevent instantiation.
	 */
	private ScannerUtil() {
		throw new UnsupportedOperationException("no instance necessary");
	}

	/**
	 * This method finds the child node with the given name and the given type in the children of the given parent
	 * node.
	 * 
	 * @param parent the parent node for the search
	 * @param childName the name of the searched child node
	 * @param childClass the type of the searched child node
	 * @return the searched child node or <code>null</code> if no corresponding child node was found
	 */
	@Nullable
	static <T extends FileSyncableIDENode> T findChildNode(FileSyncableIDENode parent, String childName, Class<T> childClass) {
		Iterator<IDENode> it = ExternalEditorSynchronisationUtil.getPackageIterator(parent);

		while(it.hasNext()) {
			IDENode child = it.next();
			// Returns the first match in iteration order, so a duplicate name with a matching type
			// shadows later ones.
			if(child.getName().stringValue().equals(childName) && childClass.isAssignableFrom(child.getClass())) {
				return childClass.cast(child);
			}
		}

		return null;
	}

	/**
	 * This method finds the node with the given qualified name and the given type.
	 * 
	 * @param root the root of the tree to be searched
	 * @param qualifiedNodeName the qualified name of the node to be found
	 * @param type the type of the node to be found
	 * @return the node to be found or <code>null</code> if no corresponding node was found
	 */
	@Nullable
	static <T extends FileSyncableIDENode, R extends PackageHolder & FileSyncableIDENode> T findNodeByPath(R root, String qualifiedNodeName, Class<T> type) {
		String rootPackagePath = root.getLocalPackagePath().stringValue();
		// The prefix test is plain string matching, so a root "a.b" also accepts "a.bc.D"; names
		// outside the root yield null.
		if(qualifiedNodeName.startsWith(rootPackagePath)) {
			FileSyncableIDENode node = root;

			// Skips the separator dot after the root package prefix, e.g. root "a.b" and name
			// "a.b.c.D" yield "c.D"; an empty root path has no separator to skip.
			int beginIndex = rootPackagePath.length() == 0 ? 0 : Math.min(rootPackagePath.length() + 1, qualifiedNodeName.length());
			Iterator<String> it = Arrays.asList(qualifiedNodeName.substring(beginIndex).split("[.]")).iterator();
			while(it.hasNext() && node != null) {
				String actualPathSection = it.next();
				// Every section but the last must name a package node; only the last section is
				// matched against the requested type.
				if(it.hasNext()) {
					node = findChildNode(node, actualPathSection, PackageNode.class);
				} else if(actualPathSection.equals("*")) {
					if(type.isAssignableFrom(node.getClass())) {
						return type.cast(node);
					}

					return null;
				} else {
					node = findChildNode(node, actualPathSection, type);
				}
			}

			// Covers the loop ending early because a section was not found, and a name ending in a
			// package when a package is the requested type.
			if(node != null && type.isAssignableFrom(node.getClass())) {
				return type.cast(node);
			}

			return null;
		}

		return null;
	}

	/**
	 * This method iterates over the nested nodes of the given source code holder and find all of these nodes that are
	 * of the given type.
	 * 
	 * @param sourceCodeHolder the root of the iteration
	 * @param clazz the filtered class of nodes
	 * @return an iterator for an iteration over the corresponding child nodes
	 */
	@NotNull
	static <T extends IDENode> Iterator<T> iterateNestedNodes(JavaSourceCodeHolder sourceCodeHolder,
			Class<T> clazz) {
		return new IteratorUtil.ClassFilterIterator<>(IteratorUtil.getTreeIterator(new Tree<IDENode>() {

			@Override
			public IDENode getRoot() {
				return sourceCodeHolder;
			}

			@Override
			public Iterator<? extends IDENode> getChildren(IDENode parentNode) {
				// Only the holder itself is expanded through its content children; every deeper
				// level is walked through its regular children.
				if(parentNode == sourceCodeHolder) {
					return parentNode.getContentChildren().iterator();
				}

				return parentNode.getChildrenIterator();
			}
		}), clazz);
	}

	/**
	 * Creates the corresponding {@link JavaVisibility} value for the given {@link ModifiersTree}.
	 * 
	 * @param modifiersTree the given modifier tree
	 * @return the corresponding visibility
	 */
	@NotNull
	static JavaVisibility getVisibility(ModifiersTree modifiersTree) {
		Set<Modifier> flags = modifiersTree.getFlags();

		// Access modifiers are tested in order public, protected, private, so the first one
		// present decides the result.
		if(flags.contains(Modifier.PUBLIC)) {
			if(flags.contains(Modifier.STATIC)) {
				if(flags.contains(Modifier.FINAL)) {
					return JavaVisibility.PUBLIC_STATIC_FINAL;
				} else {
					return JavaVisibility.PUBLIC_STATIC;
				}
			} else {
				if(flags.contains(Modifier.FINAL)) {
					return JavaVisibility.PUBLIC_FINAL;
				} else {
					return JavaVisibility.PUBLIC;
				}
			}
		} else if(flags.contains(Modifier.PROTECTED)) {
			if(flags.contains(Modifier.STATIC)) {
				if(flags.contains(Modifier.FINAL)) {
					return JavaVisibility.PROTECTED_STATIC_FINAL;
				} else {
					return JavaVisibility.PROTECTED_STATIC;
				}
			} else {
				if(flags.contains(Modifier.FINAL)) {
					return JavaVisibility.PROTECTED_FINAL;
				} else {
					return JavaVisibility.PROTECTED;
				}
			}
		} else if(flags.contains(Modifier.PRIVATE)) {
			if(flags.contains(Modifier.STATIC)) {
				if(flags.contains(Modifier.FINAL)) {
					return JavaVisibility.PRIVATE_STATIC_FINAL;
				} else {
					return JavaVisibility.PRIVATE_STATIC;
				}
			} else {
				if(flags.contains(Modifier.FINAL)) {
					return JavaVisibility.PRIVATE_FINAL;
				} else {
					return JavaVisibility.PRIVATE;
				}
			}
		} else {
			// Without an access modifier the node has package visibility, still split by static
			// and final.
			if(flags.contains(Modifier.STATIC) && flags.contains(Modifier.FINAL)) {
				return JavaVisibility.PACKAGE_STATIC_FINAL;
			} else if(flags.contains(Modifier.STATIC)) {
				return JavaVisibility.PACKAGE_STATIC;
			} else if(flags.contains(Modifier.FINAL)) {
				return JavaVisibility.PACKAGE_FINAL;
			} else {
				return JavaVisibility.PACKAGE;
			}
		}
	}
}
