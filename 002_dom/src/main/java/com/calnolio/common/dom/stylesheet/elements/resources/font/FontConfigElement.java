/*
 * Represents one font configuration as a stylesheet DOM node whose content is an LNFontConfig. The
 * node is its own GUI controller and supplies the detail-panel section. Editing goes through
 * FontConfigEditController, which registers a read-only operation returning the whole LNFontConfig
 * under "fontConfig" and one shared edit operation for every key in LNFontConfig.knownKeys. Edits
 * pass straight to LNFontConfig.setValue, and the node is marked changed only when keys actually
 * changed. The font config is written into, and read from, the same XML element as the node
 * itself.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.font;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.stylesheet.sections.resources.font.FontConfigElementDPSection;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Font configuration for a stylesheet.
 */

public class FontConfigElement extends AbstractDOMNode implements DOMGUIController {

	/**
	 * The label and symbol here repeat those returned by getTypeName and getSymbol. Change them
	 * together so the new-node action matches the node it creates.
	 */
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION =
		new DOMUserActions.NewNodeConfiguration<FontConfigElement>(FontConfigElement.class,
			UIText.DE("Schrift"), Symbol.CORPORATEDESIGN_PDFSETTINGS_16);

	/**
	 * Field initializers run before either constructor body, so in the XML constructor this
	 * controller is built while fontConfig is still null. Its operations call node.getFontConfig()
	 * only when they are invoked, not when they are registered.
	 */
	private final DOMEditController editController = new FontConfigEditController(this);

	private LNFontConfig fontConfig;

	public FontConfigElement() {
		this.fontConfig = new LNFontConfig();
	}

	/**
	 * The base constructor reads the node's own data first. The font config is then built from the
	 * same element that doFillXMLElement later writes into.
	 */
	public FontConfigElement(DOMImportExportHandler handler, LNElement xmlData) {
		super(handler, xmlData);
		loadFontConfig(xmlData);
	}

	@Override
	public DOMGUIController getGUIController() {
		return this;
	}

	@Override
	public DOMEditController getEditController() {
		return editController;
	}

	@Override
	public @NotNull Data getTypeName() {
		return UIText.DE("Schrift");
	}

	@Override
	public @NotNull Symbol getSymbol() {
		return Symbol.CORPORATEDESIGN_PDFSETTINGS_16;
	}

	@Override
	protected void doFillXMLElement(LNElement e) {
		fontConfig.fillXMLElement(e);
	}

	@Override
	protected void doKill(DOMExecutionContext context) {
		// Nothing to do on kill.
	}

	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		return DOMVersion.V2013_2;
	}

	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLUE;
	}

	@Override
	public Object getDataItem(final DOMUIContext context, final int i) {
		// Every index returns the node itself.
		return this;
	}

	@Override
	public DOMDPSection createDOMDPSection(final DOMUIContext domuiContext, final DOMDPSectionModel editingModel,
		final boolean tabbed, final Mode mode, final Options... options) {
		return new FontConfigElementDPSection(domuiContext, editingModel, mode, options);
	}

	public LNFontConfig getFontConfig() {
		return fontConfig;
	}

	private void loadFontConfig(LNElement xmlData) {
		fontConfig = new LNFontConfig(xmlData);
	}

	public static class FontConfigEditController extends AbstractDOMLeafEditController<FontConfigElement> {

		public static final String FONT_CONFIG = "fontConfig";

		protected FontConfigEditController(FontConfigElement node) {
			super(node);
			registerEditControllerOperation(FONT_CONFIG, new FontConfigReadOperation());
			// A single FontConfigEditOperation instance serves all known LNFontConfig keys and
			// acts on whichever key it receives.
			registerEditControllerOperation(LNFontConfig.knownKeys, new FontConfigEditOperation());
		}

		@Override
		protected UserActionList doGetUserActionList(final FontConfigElement forNode, final DOMExplorerDetailSection ownerSection) {
			final UserActionList res = new UserActionList();
			res.add(new DOMUserActions.AsRootUserAction(ownerSection, forNode, false));
			res.add(new DOMUserActions.OneFolderUpUserAction(ownerSection, false));
			res.addSeparator();
			res.addAll(super.doGetUserActionList(forNode, ownerSection));

			return res;
		}
	}

	private static class FontConfigReadOperation
		extends AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<FontConfigElement, LNFontConfig> {

		@Override
		protected LNFontConfig getValue(final DOMUIContext domuiContext, final FontConfigElement node) {
			// Returns the live LNFontConfig held by the node, not a copy. Changing it directly
			// skips the nodeChanged call that setValue makes.
			return node.getFontConfig();
		}
	}

	private static class FontConfigEditOperation implements AbstractDOMEditController.EditControllerOperation<FontConfigElement, Object> {

		@Override
		public boolean isForcedProperty(final FontConfigElement node, final String propertyKey) {
			// Only the key "fonts" is reported as forced; every other key is not.
			return propertyKey.equals("fonts");
		}

		@Override
		public List<String> setValue(final DOMUIContext domuiContext, final String propertyKey, final FontConfigElement node,
			final Object propertyValue) {

			final List<String> res = node.getFontConfig().setValue(propertyKey, propertyValue);
			// nodeChanged runs only when LNFontConfig reports at least one changed key, so a set
			// that changes nothing leaves the node unmarked.
			if (!res.isEmpty()) {
				node.nodeChanged(domuiContext);
			}
			return res;
		}

		@Override
		public Object getValue(final DOMUIContext domuiContext, final String propertyKey, final FontConfigElement node) {
			return node.getFontConfig().getValue(propertyKey);
		}
	}
}
