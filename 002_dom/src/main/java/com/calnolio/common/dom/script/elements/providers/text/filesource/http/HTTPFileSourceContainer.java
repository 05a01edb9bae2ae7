/*
 * Holds the HTTP request options of a file source: URL parameters, whether extra headers are sent
 * and which ones, and whether a body is sent with which text. They are exposed through typed
 * accessors and through string property keys; the setters report the keys they changed, and
 * switching headers or the body off also clears the header list or body text. fillXMLElement
 * writes the state to an LNElement and the XML constructor reads it back, while
 * createResultContainer copies it into a new instance with its texts passed through replacement
 * for the given element and context.
 */
package com.calnolio.common.dom.script.elements.providers.text.filesource.http;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.providers.text.TextConverterUtil;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceContainer;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.csv.http.HTTPHeader;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public class HTTPFileSourceContainer implements FileSourceContainer {

	/**
	 * Property keys accepted by shouldHandleKey, getValue and setValue and reported in change
	 * lists; they differ from the XML attribute names used by fillXMLElement and loadFromXml.
	 */
	public static final String HTTP_HEADER_ENABLED = "httpHeaderEnabled";
	public static final String HTTP_HEADER_LIST = "httpHeaderList";
	public static final String BODY_ENABLED = "bodyEnabled";
	public static final String BODY_TEXT = "bodyText";
	public static final String URL_PARAMS = "SourceURLParams";

	private String urlParameters;

	private boolean headerEnabled;
	/**
	 * The same list object stays in place after construction: setHttpHeaderList and disabling
	 * headers only change its contents, and getHttpHeaderList hands out this live list.
	 */
	private List<HTTPHeader> headerList;

	private boolean bodyEnabled;
	private String bodyText;

	public HTTPFileSourceContainer() {
		this.headerList = new ArrayList<>();
	}

	public HTTPFileSourceContainer(final LNElement element) {
		loadFromXml(element);
	}

	public void setURLParameters(String parameters) {
		this.urlParameters = parameters;
	}

	public String getUrlParameters() {
		return urlParameters;
	}


	/**
	 * @return <code>true</code>, if headers to be transferred, <code>false</code> otherwise.
	 */
	public boolean isHeaderEnabled() {
		return headerEnabled;
	}

	/**
	 * Sets the information if headers are to be transferred.
	 *
	 * @param enabled <code>true</code>, if headers to be transferred, <code>false</code> otherwise.
	 *
	 * @return List with properties that where changed.
	 */
	public List<String> setHeaderEnabled(boolean enabled) {
		// Setting the current value returns an empty list. Switching from true to false returns
		// httpHeaderEnabled and httpHeaderList and empties the headers; switching from false to
		// true returns only httpHeaderEnabled.
		if (Util.equals(headerEnabled, enabled)) {
			return Collections.emptyList();
		}

		List<String> changedProperties = new ArrayList<>();

		headerEnabled = enabled;
		changedProperties.add(HTTP_HEADER_ENABLED);

		if (!isHeaderEnabled()) {
			headerList.clear();
			changedProperties.add(HTTP_HEADER_LIST);
		}

		return changedProperties;
	}

	/**
	 * @return Additional headers to be transferred.
	 */
	public List<HTTPHeader> getHttpHeaderList() {
		return headerList;
	}

	/**
	 * Sets headers to be transferred.
	 *
	 * @param httpHeaderList Additional headers to be transferred.
	 */
	public void setHttpHeaderList(final List<HTTPHeader> httpHeaderList) {
		// Passing the held list itself would empty it on clear before addAll copies from it,
		// losing every header.
		assert headerList != httpHeaderList;

		headerList.clear();
		// Entries are copied, so later changes to the argument list do not reach this container.
		headerList.addAll(httpHeaderList);
	}

	/**
	 * @return <code>true</code>, if a body should be sent, <code>false</code> otherwise.
	 */
	public boolean isBodyEnabled() {
		return bodyEnabled;
	}

	/**
	 * Sets the information if a body should be sent.
	 *
	 * @param enabled <code>true</code>, if a body should be sent, <code>false</code> otherwise.
	 *
	 * @return List with properties that where changed.
	 */
	public List<String> setBodyEnabled(final boolean enabled) {
		if (Util.equals(bodyEnabled, enabled)) {
			return Collections.emptyList();
		}

		List<String> changedProperties = new ArrayList<>();

		bodyEnabled = enabled;
		changedProperties.add(BODY_ENABLED);

		// Turning the body off also discards its text and reports BODY_TEXT as changed.
		if (!bodyEnabled) {
			bodyText = null;
			changedProperties.add(BODY_TEXT);
		}

		return changedProperties;
	}

	/**
	 * @return Text to be sent as body.
	 */
	public String getBodyText() {
		return bodyText;
	}

	/**
	 * Sets the text to be sent as body
	 */
	public boolean setBodyText(final String text) {
		// Returns whether the text changed; setValue reports BODY_TEXT only when it did.
		if (Util.equals(bodyText, text)) {
			return false;
		}

		bodyText = text;
		return true;
	}

	@Override
	public void addValidationMessages(List<Data> validationMessages) {
		// A feature switched on with nothing to send yields a message: an empty header list, or a
		// body text that StringUtil.isEmpty treats as empty.
		if (headerEnabled && headerList.isEmpty()) {
			validationMessages.add(UIText.DE("Es wurde kein HTML-Header angegeben."));
		}

		if (bodyEnabled && StringUtil.isEmpty(bodyText)) {
			validationMessages.add(UIText.DE("Es wurde kein Body angegeben."));
		}

	}

	@Override
	public void fillXMLElement(LNElement element) {
		element.setAttribute("isHeaderEnabled", XMLUtil.toString(headerEnabled));
		// The headers child is only written for a non-empty list; loadFromXml treats a missing
		// child as an empty list, so both cases read back the same.
		if (!headerList.isEmpty()) {
			LNElement headers = new LNElement("headers");
			element.addChild(headers);

			for (HTTPHeader header : headerList) {
				LNElement headerElement = new LNElement("entryElement");
				headerElement.setAttribute("key", XMLUtil.toString(header.getKey()));
				headerElement.setAttribute("value", XMLUtil.toString(header.getValue()));
				headers.addChild(headerElement);
			}
		}

		element.setAttribute("isBodyEnabled", XMLUtil.toString(bodyEnabled));

		// A null body text is left out and read back as null through getStringOrNull.
		if (bodyText != null) {
			element.setAttribute("bodyText", XMLUtil.toString(bodyText));
		}

		element.setAttribute("databaseURLParams", XMLUtil.toString(urlParameters));
	}

	@Override
	public FileSourceContainer createResultContainer(PipelineEntryElement element,
													 @Nullable ScriptExecutionContext context,
													 @Nullable DOMVariableDataProvider dataProvider) {
		// Built through createContainerInstance so that a subclass gets a result of its own type.
		final HTTPFileSourceContainer statement = createContainerInstance();
		statement.setHeaderEnabled(headerEnabled);
		List<HTTPHeader> entries = new ArrayList<HTTPHeader>();
		for (HTTPHeader header : headerList) {
			// Header keys and values, and the body text, are converted with
			// TextConverterUtil.replaceCharacters, while the URL parameters go through
			// element.replace.
			String key = TextConverterUtil.replaceCharacters(element, header.getKey(), context);
			String value = TextConverterUtil.replaceCharacters(element, header.getValue(), context);
			entries.add(new HTTPHeader(key, value));
		}
		statement.setHttpHeaderList(entries);
		statement.setBodyEnabled(bodyEnabled);
		// The body text is copied even when the body is disabled.
		statement.setBodyText(TextConverterUtil.replaceCharacters(element, bodyText, context));
		statement.setURLParameters(element.replace(urlParameters, context));
		return statement;
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode killedNode) {
		return false;
	}

	@Override
	public boolean shouldHandleKey(String key) {
		return Util.equals(key, HTTP_HEADER_ENABLED) ||
				Util.equals(key, HTTP_HEADER_LIST) ||
				Util.equals(key, BODY_ENABLED) ||
				Util.equals(key, BODY_TEXT) ||
				Util.equals(key, URL_PARAMS);
	}

	@Override
	public Object getValue(String key) {
		// Unknown keys give null; the flags are returned as boxed Booleans.
		if (Util.equals(key, URL_PARAMS)) {
			return getUrlParameters();
		}

		if (Util.equals(key, HTTP_HEADER_ENABLED)) {
			return isHeaderEnabled();
		}

		if (Util.equals(key, HTTP_HEADER_LIST)) {
			return getHttpHeaderList();
		}

		if (Util.equals(key, BODY_ENABLED)) {
			return isBodyEnabled();
		}

		if (Util.equals(key, BODY_TEXT)) {
			return getBodyText();
		}

		return null;
	}

	@Override
	public List<String> setValue(String key, Object data) {
		// Only this check tolerates a null key; the later branches call key.equals. The casts
		// assume a String for the texts and a Boolean for the flags, and a null Boolean cannot be
		// unboxed.
		if (Util.equals(key, URL_PARAMS)) {
			if (!Util.equals(getUrlParameters(), data)) {
				this.setURLParameters((String) data);
				return Collections.singletonList(URL_PARAMS);
			}
		} else if (key.equals(HTTP_HEADER_ENABLED)) {
			return this.setHeaderEnabled((Boolean) data);
		} else if (key.equals(HTTP_HEADER_LIST)) {
			// No data is stored for the header list; the key is reported as changed on every call,
			// and isForcedProperty marks it as forced.
			return Collections.singletonList(HTTP_HEADER_LIST);
		} else if (key.equals(BODY_ENABLED)) {
			return this.setBodyEnabled((Boolean) data);
		} else if (key.equals(BODY_TEXT)) {
			if (this.setBodyText((String) data)) {
				return Collections.singletonList(BODY_TEXT);
			}
		}

		// Reached for unknown keys and when the URL parameters or body text are unchanged.
		return Collections.emptyList();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isForcedProperty(String property) {
		return Util.equals(property, HTTP_HEADER_LIST);
	}

	protected HTTPFileSourceContainer createContainerInstance() {
		return new HTTPFileSourceContainer();
	}

	private void loadFromXml(final LNElement element) {
		headerEnabled = XMLUtil.getBoolean(element, "isHeaderEnabled", false);

		// Created here because the XML constructor does not run the no-argument constructor that
		// otherwise creates it.
		this.headerList = new ArrayList<>();
		if(element.getChild("headers") != null) {
			for (LNElement child : (List<LNElement>) (List) element.getChild("headers").getChildren("entryElement")) {
				String key = XMLUtil.getString(child, "key");
				String value = XMLUtil.getString(child, "value");
				headerList.add(new HTTPHeader(key, value));
			}
		}

		bodyEnabled = XMLUtil.getBoolean(element, "isBodyEnabled", false);
		bodyText = XMLUtil.getStringOrNull(element, "bodyText");

		urlParameters = XMLUtil.getString(element, "databaseURLParams");
	}
}
