/*
 * Checks whether a list of node-reference properties refers to a given object, either by resolving
 * each reference and comparing UUIDs or by asking each reference directly.
 */
package com.calnolio.common.ide.nodes.util;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;

import java.util.List;

public final class ComplexPropertyUtil {

	private ComplexPropertyUtil() { throw new AssertionError(); }
	
	public static <S extends NodeReferenceComplexProperty> boolean containsNode(IDEContext ideContext, List<S> list, Object obj) {
		
		// The resolver is fetched before the type check, so ideContext must be non-null even when
		// obj is not an IDENode.
		NodeResolver nodeResolver = ideContext.getExternalAccessManager().getNodeResolver();
		
		if (obj instanceof IDENode) {
			IDENode node = (IDENode) obj;
			
			for (NodeReferenceComplexProperty nrc : list) {
				IDENode test = nrc.getNode(nodeResolver);
				if (test != null && test.getUUID().equals(node.getUUID())) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	public static <S extends NodeReferenceComplexProperty> boolean pointsToNode(List<S> list, Object obj) {
		
		if (obj instanceof IDENode) {
			IDENode node = (IDENode) obj;
			
			for (NodeReferenceComplexProperty nrc : list) {
				// Null entries are skipped, and an empty list or an obj that is not an IDENode
				// gives false.
				if (nrc != null && nrc.pointsToNode(node)) {
					return true;
				}
			}
		}
		
		return false;
	}	
}
