/*
 * Migrates one fixed method signature between versions. Going forward, a public void method named
 * "flush" with arguments "OutputDataRow output" and editable set to false becomes "doFlush" with
 * "MyOutputDataRow output". Going back reverses exactly that. Both directions check the same five
 * properties, and a node that lacks any of them or differs in any is left unchanged, so a round
 * trip restores the original values.
 */
package com.calnolio.common.ide.io.legacy.version105;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.java.JavaVisibility;

import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.UnicodeData;

public class DoFlushMethodLegacyHandler implements IDENodeLegacyHandler {

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		UnicodeData codeVisibilityData = nodeContainer.getValue("codeVisibility");
		if (codeVisibilityData == null || JavaVisibility.valueOf(codeVisibilityData.stringValue()) != JavaVisibility.PUBLIC) {
			return;
		}

		Text returnTypeData = nodeContainer.getValue("returnType");
		if (returnTypeData == null || !returnTypeData.stringValue().equals("void")) {
			return;
		}

		Name methodNameData = nodeContainer.getValue("name");
		if (methodNameData == null || !methodNameData.stringValue().equals("flush")) {
			return;
		}

		Text argumentsData = nodeContainer.getValue("arguments");
		if (argumentsData == null || !argumentsData.stringValue().equals("OutputDataRow output")) {
			return;
		}

		Bool editableData = nodeContainer.getValue("editable");
		// The editable flag must be present and explicitly false; a missing flag counts as a
		// mismatch, so editable methods keep their name.
		if (editableData == null || !editableData.isFalse()) {
			return;
		}

		// Only name and arguments change; visibility, return type and editable are left as they
		// are.
		nodeContainer.putValue("name", Name.valueOf("doFlush"));
		nodeContainer.putValue("arguments", Text.valueOf("MyOutputDataRow output"));
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		UnicodeData codeVisibilityData = nodeContainer.getValue("codeVisibility");
		if (codeVisibilityData == null || JavaVisibility.valueOf(codeVisibilityData.stringValue()) != JavaVisibility.PUBLIC) {
			return;
		}

		Text returnTypeData = nodeContainer.getValue("returnType");
		if (returnTypeData == null || !returnTypeData.stringValue().equals("void")) {
			return;
		}

		Name methodNameData = nodeContainer.getValue("name");
		if (methodNameData == null || !methodNameData.stringValue().equals("doFlush")) {
			return;
		}
		Text argumentsData = nodeContainer.getValue("arguments");
		if (argumentsData == null || !argumentsData.stringValue().equals("MyOutputDataRow output")) {
			return;
		}

		Bool editableData = nodeContainer.getValue("editable");
		if (editableData == null || !editableData.isFalse()) {
			return;
		}

		nodeContainer.putValue("name", Name.valueOf("flush"));
		nodeContainer.putValue("arguments", Text.valueOf("OutputDataRow output"));
	}
}
