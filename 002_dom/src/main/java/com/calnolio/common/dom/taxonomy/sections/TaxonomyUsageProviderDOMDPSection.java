/*
 * Base detail panel section for taxonomy nodes that can list where a node is used. As the usage
 * provider for an element usages tab, it asks the node's root for usages when that root is a
 * Taxonomy. It also lets callers insert a symbol configuration tab at a chosen position.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.ElementUsagesDPSectionTab;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.dashboard.sections.SimpleSymbolConfigurationTab;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.lisa.help.HelpID;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.Nullable;

public class TaxonomyUsageProviderDOMDPSection extends DefaultLNTaxDPSection implements ElementUsagesDPSectionTab.UsageProvider
	{

	private static final long serialVersionUID	= -4483910432991256390L;

	public TaxonomyUsageProviderDOMDPSection(DOMUIContext context,
			DOMDPSectionModel model,
			@Nullable List<DisplayComponents> displayedComponents,
			HelpID helpID, DOMGUIController.Mode mode, DOMGUIController.Options... options)
		{
		super(context, model, displayedComponents, helpID, mode, options);
		}
	
	/**
	 * Inserts a SimpleSymbolConfigurationTab at the given tab index, passing null as its fourth
	 * argument and the given symbol as its icon.
	 */
	public void addTabSimpleSymbolConfigurationTab(DOMUIContext context, DOMDPSectionModel model, 
			final DOMGUIController.Mode mode, final int index, final Symbol factBasedIcon)
		{
		this.insertTab(index, new SimpleSymbolConfigurationTab(context, model, mode, null, factBasedIcon));
		}
	
	@Override
	public final Collection<AbstractDOMNode> getUsages(DOMUIContext context, AbstractDOMNode currentNode)
		{
		final AbstractDOMRootNode root = currentNode.getDOMRootNode();
		// A root that is not a Taxonomy, including a null root, yields an empty immutable set
		// rather than null; getUsages is final, so subclasses keep this rule.
		if(root instanceof Taxonomy)
			{
			return ((Taxonomy)root).getUsages(currentNode);
			}
		return Collections.emptySet();
		}

	}
