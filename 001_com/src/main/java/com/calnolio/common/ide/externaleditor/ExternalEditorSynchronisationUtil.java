package com.calnolio.common.ide.externaleditor;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.structure.PackageNode;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Maps the package structure of the IDE project to the directories of the synchronised source folder: every
 * {@link PackageNode} is a directory below the base directory, named after the package.
 */
public final class ExternalEditorSynchronisationUtil {

	private ExternalEditorSynchronisationUtil() {
		// Thrown as well when an instance is made by reflection.
		throw new AssertionError("snh: Don't use");
	}

	/**
	 * Returns the directory holding the files of the given node: for a package its own directory, for any other node
	 * the directory of the package it lies in; the base directory for no node or a node outside every package.
	 */
	public static File resolveDirectory(@Nullable FileSyncableIDENode node, File baseDirectory) {
		// For no package, the path is empty, and resolving it gives the base directory itself.
		return baseDirectory.toPath().resolve(getPathToIDERoot(packageOf(node))).toFile();
	}

	/**
	 * Returns the path of the package's directory relative to the base directory, e.g. {@code a/b} for package b in
	 * package a; the empty path for no package.
	 */
	public static Path getPathToIDERoot(@Nullable PackageNode packageNode) {
		Deque<String> names = new ArrayDeque<>();
		IDENode node = packageNode;
		while (node instanceof PackageNode) {
			// Names are gathered from the innermost package outwards, so each is put in front. For
			// b in a, b is added first and a is then placed before it, giving a/b.
			names.addFirst(node.getNodeName().stringValue());
			IDENode parent = node.getParent();
			// Folders between two packages are skipped, and the walk ends once no package lies
			// above.
			node = parent == null ? null : parent.getAncestorOfClass(PackageNode.class);
		}
		Path path = Paths.get("");
		for (String name : names) {
			path = path.resolve(name);
		}
		return path;
	}

	/**
	 * Iterates over the nodes lying directly in the given package (or in the folders of the package), leaving out the
	 * content of sub packages, which are directories of their own.
	 */
	public static Iterator<IDENode> getPackageIterator(FileSyncableIDENode packageNode) {
		List<IDENode> result = new ArrayList<>();
		collectPackageContent(packageNode, result);
		return result.iterator();
	}

	private static void collectPackageContent(IDENode parent, List<IDENode> result) {
		Iterator<? extends IDENode> children = parent.getChildrenIterator();
		while (children.hasNext()) {
			IDENode child = children.next();
			result.add(child);
			// A sub package is listed itself, but its content is not.
			if (!(child instanceof PackageNode)) {
				collectPackageContent(child, result);
			}
		}
	}

	@Nullable
	private static PackageNode packageOf(@Nullable FileSyncableIDENode node) {
		if (node == null || node instanceof PackageNode) {
			return (PackageNode) node;
		}
		IDENode parent = node.getParent();
		return parent == null ? null : parent.getAncestorOfClass(PackageNode.class);
	}
}
