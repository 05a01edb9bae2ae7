package com.calnolio.common.ide.io.legacy.version108;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import java.util.stream.Stream;

import ln.base_data.text.Identifier;

/**
 * <p>Handler to update deprecated java methods to constructors
 * <p>Identifies java classes and checks for java methods with the same identifier
 * <p>The returnType of a constructor is always NIL
 */
public class Version108JavaMethodLegacyHandler implements IDENodeLegacyHandler {

	/** @see #convertToPreviousVersion(IDENodePropertiesContainer, IDEProjectContainer) */
	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		// Only class nodes start the search; constructors are found among the class node and all
		// its descendants.
		if (IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE.equals(nodeContainer.getNodeMetaInfoID())) {
			Identifier identifier = (Identifier) nodeContainer.getValue("name");

			// A method counts as a constructor only when its name equals the class name and its
			// return type is NIL; getValue must be non-null for both keys on method nodes.
			collectDescendants(nodeContainer)
					.filter(container -> container.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_JAVA_METHOD_NODE))
					.filter(container -> ((Object) container.getValue("name")).equals(identifier))
					.filter(container -> container.getValue("returnType").isNIL())
					.forEach(container -> container.replaceNodeID(IDENodeMetaInfo.NODE_ID_JAVA_CONSTRUCTOR_NODE));
		}
	}

	/** No support for the other direction */
	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
	}

	/** Collects the node and its children recursively */
	private Stream<IDENodePropertiesContainer> collectDescendants(IDENodePropertiesContainer nodeContainer) {
		// Depth-first and pre-order: the node itself comes before its children, recursing without
		// a depth limit.
		return Stream.concat(
				Stream.of(nodeContainer),
				nodeContainer
						.getChildren().stream()
						.flatMap(this::collectDescendants)
		);
	}
}
