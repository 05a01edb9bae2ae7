/*
 * A source code generator that tells whether a named member, given a classes string, is its own.
 */
package com.calnolio.common.ide.nodes.java;

public interface AutomaticMemberGenerator extends SourceCodeGenerator {

	boolean ownsMember(String pMemberName, String pClassesStr);
}
