/*
 * Settings holder for file system sources that carries no state: both constructors ignore their
 * arguments, nothing is written to XML, no validation message is added, and no property key is
 * handled. The file location instead comes from the connector's connection configuration.
 */
package com.calnolio.common.dom.script.elements.providers.text.filesource.filesystem;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceContainer;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.xml.LNElement;

import org.jetbrains.annotations.Nullable;

public final class FileSystemFileSourceContainer implements FileSourceContainer {

	public FileSystemFileSourceContainer() {
	}

	/**
	 * The packed XML is not read, since there is nothing to restore.
	 */
	public FileSystemFileSourceContainer(LNElement packed) {
	}

	@Override
	public void fillXMLElement(LNElement element) {
	}

	@Override
	public void addValidationMessages(List<Data> validationMessages) {
	}

	@Override
	public FileSourceContainer createResultContainer(PipelineEntryElement element,
													 @Nullable ScriptExecutionContext context,
													 @Nullable DOMVariableDataProvider dataProvider) {
		// With no settings to resolve, the per-execution result is just a fresh empty instance.
		return new FileSystemFileSourceContainer();
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
	}

	@Override
	public boolean nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode killedNode) {
		return false;
	}

	@Override
	public boolean shouldHandleKey(String key) {
		// No key is claimed, which matches getValue returning null and setValue reporting no
		// changed keys.
		return false;
	}

	@Override
	public Object getValue(String keyParameters) {
		return null;
	}

	@Override
	public List<String> setValue(String keyDatabaseURLParams, Object data) {
		return Collections.emptyList();
	}

	@Override
	public boolean isForcedProperty(String property) {
		return false;
	}

}
