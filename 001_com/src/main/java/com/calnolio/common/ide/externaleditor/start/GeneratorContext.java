package com.calnolio.common.ide.externaleditor.start;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_util.IteratorUtil;

/**
 * Special context used by external editor generators.
 */
public class GeneratorContext {

	private final IDEContext ideContext;
	private final Path projectPath;

	/**
	 * Creates the context
	 */
	public GeneratorContext(IDEContext ideContext, Path projectPath) {
		this.ideContext = ideContext;
		this.projectPath = projectPath;
	}

	/**
	 * @return the projectPath
	 */
	public Path getProjectPath() {
		return projectPath;
	}

	/**
	 * Returns the available compiler memory in MB
	 */
	public int getCompilerAvailableMemoryinMB() {
		// Fixed value; it does not depend on the context or the machine.
		return 1024;
	}

	/**
	 * Returns the list with names of the root packages (these are the packages directly below the root node).
	 */
	public List<String> getRootPackageNames() {
		// The cast assumes the panel's root node is an IDERootNode; anything else throws
		// ClassCastException.
		IteratorUtil.ClassFilterIterator<?, PackageNode> packageIt = new IteratorUtil.ClassFilterIterator<>(
		        ((IDERootNode) ideContext.getIDEPanel().propRootNode().get()).getChildrenIterator(), PackageNode.class);
		// Names come from each package node's toString, in the order the root node returns its
		// children.
		return IteratorUtil.buildList(packageIt).stream().map(AbstractIDENode::toString)
		        .collect(Collectors.toList());
	}

}
