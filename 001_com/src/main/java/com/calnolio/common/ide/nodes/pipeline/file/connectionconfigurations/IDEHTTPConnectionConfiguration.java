/*
 * Holds the HTTP settings of a file pipeline node: a URL, a header flag with a header list, and a
 * body flag with body text. fillPropertyMap saves them under the propertyHTTP* keys, and the
 * import constructor reads them back, requiring every key. The flags and their contents set a
 * cached validity. updateValidity recomputes it after construction, and revalidateAndNotify
 * recomputes it after each edit that can change it and fires a fileConnectionValidity event.
 * Switching a flag off queues undoable actions that clear the header rows or the body text. A
 * static block maps each property name to its getter and setter for the edit controller.
 */
package com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.pipeline.file.FilePipelineNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration for a HTTP(S) connection
 */
public class IDEHTTPConnectionConfiguration implements AbstractHTTPConnectionConfiguration {

	/**
	 * Resolves placeholders in the URL and the body, and receives the validity events.
	 */
	protected final FilePipelineNode owner;

	/**
	 * With both flags false by default, a new configuration is valid.
	 */
	private VarChar urlParameter = VarChar.NIL;
	private Bool headerEnabled = Bool.FALSE;
	private List<HTTPHeaderData> headerList = new ArrayList<>();
	private Bool bodyEnabled = Bool.FALSE;
	private VarChar bodyText = VarChar.NIL;

	/**
	 * isValid returns this cached value without recomputing it, so every edit that changes a flag,
	 * the header list or the body text has to go through updateValidity.
	 */
	private transient boolean valid;

	public IDEHTTPConnectionConfiguration(FilePipelineNode owner) {
		this.owner = owner;
		updateValidity();
	}

	public IDEHTTPConnectionConfiguration(FilePipelineNode owner, ImportHandler importHandler, Map<String, Data> propertyMap) {

		// Sets the owner and computes a first validity from the defaults. The call at the end of
		// this constructor overwrites it.
		this(owner);

		// Each key is required, and a missing one throws through throwMissingValueException. A
		// value of the wrong type fails the cast.
		urlParameter = (VarChar) propertyMap.computeIfAbsent("propertyHTTPURL", PropertyMapDataUtil::throwMissingValueException);
		headerEnabled = (Bool) propertyMap.computeIfAbsent("propertyHTTPHeaderEnabled", PropertyMapDataUtil::throwMissingValueException);
		// Each stored map becomes one HTTPHeaderData, appended in the stored order.
		for (ReadableDataMap<Text, Data> headerData : (ReadableDataList<ReadableDataMap<Text, Data>>)
				propertyMap.computeIfAbsent("propertyHTTPHeader", PropertyMapDataUtil::throwMissingValueException)) {
			headerList.add(new HTTPHeaderData(headerData));
		}
		bodyEnabled = (Bool) propertyMap.computeIfAbsent("propertyHTTPBodyEnabled", PropertyMapDataUtil::throwMissingValueException);
		bodyText = (VarChar) propertyMap.computeIfAbsent("propertyHTTPBody", PropertyMapDataUtil::throwMissingValueException);

		updateValidity();
	}

	@Override
	public void fillPropertyMap(@NotNull final Map<String, Data> propertyMap) {
		propertyMap.put("propertyHTTPURL", urlParameter);
		propertyMap.put("propertyHTTPHeaderEnabled", headerEnabled);
		// Converts each header with getPersistentRepresentation and keeps the list order, which is
		// what the import constructor reads back.
		propertyMap.put("propertyHTTPHeader", ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(headerList).map(HTTPHeaderData::getPersistentRepresentation))));
		propertyMap.put("propertyHTTPBodyEnabled", bodyEnabled);
		propertyMap.put("propertyHTTPBody", bodyText);
	}

	@Override
	public List<String> getProperties() {
		// Only the URL is listed.
		return Collections.singletonList("propertyHTTPURL");
	}

	@Override
	public boolean isValid() {
		return valid;
	}

	@Override
	public void validate(final ValidationResult result, final NodeResolver resolver) {
		// Checks the same conditions as updateValidity, but reports a message for each one that
		// fails.
		if (headerEnabled.booleanValue() && headerList.isEmpty()) {
			result.error(UIText.DE("Es wurde kein HTTP-Header angegeben!"));
		}
		if (bodyEnabled.booleanValue() && bodyText.isNIL()) {
			result.error(UIText.DE("Es wurde kein Body angegeben!"));
		}
	}

	@Override
	public void kill(IDEContext ideContext) {
	}

	@Override
	public String getPlaceholderContainingString() {
		// The URL and the body are joined with one space so that placeholders can be searched in
		// both at once.
		return urlParameter.stringValue() + " " + bodyText.stringValue();
	}

	@Override
	@NotNull
	public ComplexProperty.ObjectCreator<Map<String, Data>> getObjectCreator() {
		return IDEHTTPConnectionConfiguration::createFromNode;
	}

	@NotNull
	public String getURLParameter(NodeResolver resolver, DataProvider provider) {
		// Placeholders in the stored URL are resolved through the owner at the time of the call.
		return owner.getText(urlParameter.stringValue(), resolver, provider);
	}

	public void setURLParameter(@NotNull final VarChar urlParameter) {
		// The URL is not part of validity, so no revalidation happens here.
		this.urlParameter = urlParameter;
	}

	@Override
	@NotNull
	public Bool getIsHeaderEnabled() {
		return headerEnabled;
	}

	public void setIsHeaderEnabled(final IDEContext ideContext, @NotNull final Bool headerEnabled) {
		// Acts only when the value really changes.
		if (!this.headerEnabled.equals(headerEnabled)) {
			if (!headerEnabled.booleanValue()) {
				IDEAction[] removeHeaderRowsActions = new IDEAction[headerList.size()];
				// Builds the removals from the last row to the first, so each index stays valid.
				// For example, with 3 rows the array holds remove 2, remove 1, remove 0.
				for (int i = headerList.size() - 1; i >= 0; i--) {
					removeHeaderRowsActions[headerList.size() - i - 1] = new RemoveComplexListRowAction<>(owner, "propertyHTTPHeader", i);
				}
				// The compound runs now and is undone after the current action.
				ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new CompoundAction(removeHeaderRowsActions));
			}
			this.headerEnabled = headerEnabled;
			revalidateAndNotify(ideContext);
		}
	}

	@Override
	@NotNull
	public List<HTTPHeaderData> getHttpHeaderList() {
		// Returns the live list. HTTPHeaderListOperation edits it in place and revalidates
		// afterwards.
		return headerList;
	}

	@Override
	@NotNull
	public Bool getIsBodyEnabled() {
		return bodyEnabled;
	}

	public void setIsBodyEnabled(final IDEContext ideContext, @NotNull final Bool bodyEnabled) {
		// The body is cleared only when switching from on to off. Unlike the header setter, the
		// assignment and the event happen even when the value does not change.
		if (!this.bodyEnabled.equals(bodyEnabled) && !bodyEnabled.booleanValue()) {
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new PropertyChangeAction(ideContext, owner, "propertyHTTPBody", VarChar.NIL));
		}
		this.bodyEnabled = bodyEnabled;
		revalidateAndNotify(ideContext);
	}

	@NotNull
	public VarChar getBodyText() {
		return bodyText;
	}

	public void setBodyText(final IDEContext ideContext, @NotNull final VarChar bodyText) {
		this.bodyText = bodyText;
		revalidateAndNotify(ideContext);
	}

	@Override
	@NotNull
	public String getBody(DataProvider provider, NodeResolver resolver) {
		// Resolves placeholders in the body text through the owner.
		return owner.getText(bodyText.stringValue(), resolver, provider);
	}

	private static IDEHTTPConnectionConfiguration createFromNode(final IDEContext ideContext, final IDENode owner, final Map<String, Data> propertyMap) {
		try (final PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) ideContext.getIDEPanel().propRootNode().get(), ideContext.getExternalAccessManager().getNodeResolver())) {
			return new IDEHTTPConnectionConfiguration((FilePipelineNode) owner, importHandler, propertyMap);
		}
	}

	private void revalidateAndNotify(final IDEContext ideContext) {
		updateValidity();
		// The old value is passed as null, and the new value is the validity of the owner's file
		// connection delegate.
		owner.firePropertyChangeEvent(ideContext, "fileConnectionValidity", null, owner.getFileConnectionDelegate().isValid());
	}

	private void updateValidity() {
		// For example, an enabled header with an empty list gives false, and so does an enabled
		// body whose text is NIL.
		valid = (!headerEnabled.booleanValue() || !headerList.isEmpty()) &&
				(!bodyEnabled.booleanValue() || !bodyText.isNIL());
	}

	/**
	 * Each constructor sets exactly one of setter and valueSetter. The other stays null.
	 */
	static class PropertyOperation<T, C extends IDEHTTPConnectionConfiguration> extends AbstractPropertyChangeOperation<FilePipelineNode, T> {
		private final String propertyName;
		private final Function<C, T> getter;
		private final BiConsumer<C, T> setter;
		private final ValueSetter<T> valueSetter;

		PropertyOperation(String propertyName, Function<C, T> getter, BiConsumer<C, T> setter) {
			this.propertyName = propertyName;
			this.getter = getter;
			this.setter = setter;
			this.valueSetter = null;
		}

		PropertyOperation(String propertyName, Function<C, T> getter, ValueSetter<T> valueSetter) {
			this.propertyName = propertyName;
			this.getter = getter;
			this.setter = null;
			this.valueSetter = valueSetter;
		}

		@Override
		public String getPropertyName() {
			return propertyName;
		}

		@Override
		public T getValue(final IDEContext ideContext, FilePipelineNode node) {
			// Unchecked cast: this assumes the node's configuration is of type C.
			return getter.apply((C) node.getConnectionConfiguration());
		}

		@Override
		protected boolean doSetValue(final IDEContext ideContext, FilePipelineNode node, T oldValue, T newValue) {
			// The two-argument setter does not receive the context. The ValueSetter form passes
			// it, so those setters can queue actions and fire events.
			if (setter != null) {
				setter.accept((C) node.getConnectionConfiguration(), newValue);
			} else {
				assert valueSetter != null;
				valueSetter.setValue((C) node.getConnectionConfiguration(), ideContext, newValue);
			}
			// Reports whether the value changed. A non-null new value counts as a change when it
			// differs from the old one, and a null new value counts only when the old one was not
			// null.
			if (newValue != null) {
				return !newValue.equals(oldValue);
			} else {
				return oldValue != null;
			}
		}
	}

	@FunctionalInterface
	private interface ValueSetter<T> {

		void setValue(IDEHTTPConnectionConfiguration connectionConfiguration, IDEContext ideContext, T value);
	}

	public static class HTTPHeaderListOperation extends AbstractListPropertyChangeOperation<FilePipelineNode, HTTPHeaderData> {

		@Override
		public String getPropertyName() {
			return "propertyHTTPHeader";
		}

		@Override
		protected List<HTTPHeaderData> getList(final IDEContext ideContext, final FilePipelineNode owner) {
			IDEFileConnectionConfiguration connectionConfiguration = owner.getConnectionConfiguration();
			assert connectionConfiguration instanceof IDEHTTPConnectionConfiguration;
			return ((IDEHTTPConnectionConfiguration) connectionConfiguration).getHttpHeaderList();
		}

		@Override
		protected void setList(final IDEContext ideContext, final FilePipelineNode owner, final List<HTTPHeaderData> values) {
			// The parent stores the values first, then the configuration revalidates and fires the
			// validity event.
			super.setList(ideContext, owner, values);
			IDEFileConnectionConfiguration connectionConfiguration = owner.getConnectionConfiguration();
			assert connectionConfiguration instanceof IDEHTTPConnectionConfiguration;
			((IDEHTTPConnectionConfiguration) connectionConfiguration).revalidateAndNotify(ideContext);
		}
	}

	static {
		// The URL is shown to the editor as a TextBlock and converted back to a VarChar when set.
		// The other three use the context-taking setters through the ValueSetter overload.
		IDENodeEditController.registerPropertyChangeOperation(
				new PropertyOperation<>("propertyHTTPURL",
						c -> (TextBlock) TextBlock.TYPE.convert(c.urlParameter),
						(c, u) -> c.setURLParameter((VarChar) VarChar.TYPE.convert(u))),
				new PropertyOperation<>("propertyHTTPBodyEnabled",
						IDEHTTPConnectionConfiguration::getIsBodyEnabled,
						IDEHTTPConnectionConfiguration::setIsBodyEnabled),
				new PropertyOperation<>("propertyHTTPBody",
						IDEHTTPConnectionConfiguration::getBodyText,
						IDEHTTPConnectionConfiguration::setBodyText),
				new PropertyOperation<>("propertyHTTPHeaderEnabled",
						IDEHTTPConnectionConfiguration::getIsHeaderEnabled,
						IDEHTTPConnectionConfiguration::setIsHeaderEnabled),
				new HTTPHeaderListOperation()
		);
	}
}
