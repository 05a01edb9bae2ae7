/*
 * A source code generator that tells whether it produced a method with a given name, parameters
 * and static flag.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.nodes.NodeResolver;

import java.util.Arrays;
import java.util.List;

public interface AutomaticMethodGenerator extends SourceCodeGenerator {

	boolean ownsMethod(NodeResolver pNodeResolver, String pMethodName, List<String> pMethodParams, boolean pStatic);

	/**
	 * Matches only an exact, ordered list; for example, ["int"] matches ("int") but neither
	 * ("int","int") nor ().
	 */
	static boolean checkParams(List<String> pMethodParams, String... pClasses) {
		return pMethodParams.equals(Arrays.asList(pClasses));
	}

}
