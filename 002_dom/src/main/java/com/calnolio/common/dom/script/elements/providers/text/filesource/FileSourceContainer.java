/*
 * Declares the settings holder of a file source: it is written to XML, checked for validation
 * messages, copied into a per-execution result, and read or changed through string property keys.
 */
package com.calnolio.common.dom.script.elements.providers.text.filesource;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.xml.LNElement;

import org.jetbrains.annotations.Nullable;

public interface FileSourceContainer {

	String FILE_SOURCE_CONTAINER = "keyFileSourceContainer";

	void fillXMLElement(LNElement element);

	void addValidationMessages(List<Data> validationMessages);

	FileSourceContainer createResultContainer(PipelineEntryElement element,
			@Nullable ScriptExecutionContext context,
			@Nullable DOMVariableDataProvider dataProvider);

	/**
	 * Stores this container under FILE_SOURCE_CONTAINER, replacing any earlier entry for that key.
	 */
	default void updateByAndAddToExecutionProperties(Map<String, Object> executionPropertiesMap) {
		executionPropertiesMap.put(FILE_SOURCE_CONTAINER, this);
	}

	void register(Set<DOMNodeListener.Subject> subjects);

	boolean nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode killedNode);

	boolean shouldHandleKey(String key);

	Object getValue(String keyParameters);

	/**
	 * In the implementations shown, returns the keys of the properties the call changed; an empty
	 * list means nothing changed.
	 */
	List<String> setValue(String keyDatabaseURLParams, Object data);

	boolean isForcedProperty(String property);
}
