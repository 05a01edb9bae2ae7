package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.elements.IDEWebviewNode;

import java.util.Map;

import ln.base_data.Data;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.configuration.WebviewConfiguration;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * The layout configuration of a webview node.
 */
public class WebviewNodeLayoutConfiguration
        extends DefaultIDENodeLayoutConfiguration<WebviewConfiguration.WebviewLookAndFeelType, IDEWebviewNode>
        implements WebviewConfiguration {

	/**
	 * Constructor.
	 *
	 * @param    owner
	 *            the owner of the configuration.
	 */
	public WebviewNodeLayoutConfiguration(@NotNull IDEWebviewNode owner) {
		// Webview content is anchored to the top and filled horizontally, unlike variable views,
		// which fill both ways.
		super(owner, WebviewLookAndFeelType.STANDARD,
		        TextType.ELEMENT_NAME, VerticalAlignment.TOP, HorizontalAlignment.FILL);
	}

	/**
	 * Constructor (for unmarshalling).
	 *
	 * @param    owner
	 *            the owner of the configuration.
	 * @param    importHandler
	 *            the import handler.
	 * @param    dataMap
	 *            the data map.
	 */
	public WebviewNodeLayoutConfiguration(@NotNull IDEWebviewNode owner, ImportHandler importHandler,
	        Map<String, Data> dataMap) {
		super(owner, importHandler, dataMap, WebviewLookAndFeelType.class);
	}

	/**
	 * Delegates to the owning webview node's field key.
	 */
	public DashboardDataKey getFieldNodeKey() {
		return getOwner().getFieldNodeKey();
	}
}
