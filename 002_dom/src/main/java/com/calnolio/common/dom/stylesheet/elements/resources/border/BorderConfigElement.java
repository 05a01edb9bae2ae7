package com.calnolio.common.dom.stylesheet.elements.resources.border;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.stylesheet.sections.resources.border.BorderConfigDPSection;
import com.calnolio.lisa.util.Resources;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Resource-Element for grouping settings of a border around a widget.
 */
public class BorderConfigElement extends AbstractDOMNode implements DOMGUIController, DOMNodeListener
{
	/**
	 * Constant for the default user-action-configuration.
	 */
	public static final DOMUserActions.NewNodeConfiguration<BorderConfigElement> NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<BorderConfigElement>(BorderConfigElement.class,
			(Data) UIText.DE("Rahmen"), Symbol.BORDER);

	/**
	 * Edit-controller for changing the {@link LNBorderConfig} in this object.
	 */
	public static class BorderConfigEditController extends AbstractDOMLeafEditController<BorderConfigElement>
	{
		/**
		 * Key to apply a new border-config to an {@link BorderConfigElement}.
		 */
		public final static String CONFIG = "config";

		/**
		 * Constructor to create a new edit-controller for a given {@link BorderConfigElement}.
		 * 
		 * @param element
		 */
		protected BorderConfigEditController(BorderConfigElement element)
		{
			super(element);

			registerEditControllerOperation(CONFIG, new BorderConfigElement.BorderConfigOperation());
		}
	}

	/**
	 * Operation to set a new {@link LNBorderConfig} on a {@link BorderConfigElement}.
	 */
	private static class BorderConfigOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<BorderConfigElement, LNBorderConfig>
	{
		@Override
		protected List<String> setValue(DOMUIContext uiContext, BorderConfigElement object, LNBorderConfig value)
		{
			return object.setBorderConfig(uiContext, value);
		}

		@Override
		protected LNBorderConfig getValue(DOMUIContext uiContext, BorderConfigElement object)
		{
			return object.getBorderConfig();
		}
	}

	/**
	 * {@link DOMEditController} for this element.
	 */
	private final DOMEditController editController = new BorderConfigEditController(this);

	/**
	 * Configuration to be used in this element.
	 */
	private LNBorderConfig borderConfig;

	/**
	 * Constructor to create a new BorderConfig with standard-values.
	 */
	public BorderConfigElement()
	{
		// A new element starts with a default border config, so borderConfig is never null after
		// construction.
		this.borderConfig = new LNBorderConfig();
	}

	public BorderConfigElement(DOMImportExportHandler importExportHandler, LNElement elementToImport)
	{
		super(importExportHandler, elementToImport);

		// The parent constructor runs first and imports the node's own data; the border config is
		// then read from the same XML element.
		this.borderConfig = new LNBorderConfig(importExportHandler, elementToImport);
	}

	@Override
	public DOMGUIController getGUIController()
	{
		return this;
	}

	@Override
	public DOMEditController getEditController()
	{
		return editController;
	}

	@Override
	@NotNull
	public Data getTypeName()
	{
		return (Data) UIText.DE("Rahmen");
	}

	@Override
	@NotNull
	public Symbol getSymbol()
	{
		return Symbol.BORDER;
	}

	@Override
	protected void doFillXMLElement(LNElement elementToFill)
	{
		borderConfig.fillXMLElement(elementToFill);
	}

	/**
	 * There is nothing to release; references to other nodes are cleared through nodeKilled
	 * instead.
	 */
	@Override
	protected void doKill(DOMExecutionContext executionContext)
	{

	}

	@Override
	protected DOMVersion doGetLeastAvailableVersion()
	{
		return DOMVersion.V2013_2;
	}

	@Override
	public Object getDataItem(DOMUIContext uiContext, int column)
	{
		return this;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel parent, boolean tabbed, Mode mode, Options... options)
	{
		return new BorderConfigDPSection(uiContext, parent, mode, options);
	}

	@Override
	public int getRowFormatID()
	{
		return Resources.FORMAT_CONTENT_BLUE;
	}

	/**
	 * Returns the border-config for this {@link BorderConfigElement}.
	 * 
	 * @return The border-config for this {@link BorderConfigElement}. To set new values on this object, use an edit-controller.
	 */
	public LNBorderConfig getBorderConfig()
	{
		// Changes to the returned config must go through the edit controller so that nodeChanged
		// is fired.
		return borderConfig;
	}

	@Override
	public void validateNode(List<Data> errorsToFill)
	{
		super.validateNode(errorsToFill);

		borderConfig.collectPaintWarnings(errorsToFill);
	}

	/**
	 * A paint element used by the border may have been deleted. The config drops its reference,
	 * then this node reports the change.
	 */
	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent)
	{
		borderConfig.nodeKilled(killedNode);
		nodeChanged(context);
	}

	/**
	 * When a referenced paint element changes, the border's rendering changes too, so this node
	 * reports itself as changed.
	 */
	@Override
	public void subjectChanged(DOMExecutionContext context, Subject source)
	{
		nodeChanged(context);
	}

	@Override
	public void register(Set<Subject> register)
	{
		borderConfig.register(register);
	}

	/**
	 * Sets the given new border-config on this element and returns its key {@link BorderConfigEditController#CONFIG}.
	 * 
	 * @param uiContext
	 * @param newConfig
	 * @return <code>List</code> containing the key of the border-config.
	 */
	public List<String> setBorderConfig(DOMUIContext uiContext, LNBorderConfig newConfig)
	{
		// Replaces the config without comparing it to the old one, and always notifies. The
		// returned key tells the caller which property changed.
		this.borderConfig = newConfig;

		nodeChanged(uiContext);

		return Collections.singletonList(BorderConfigEditController.CONFIG);
	}
}
