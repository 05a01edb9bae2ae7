package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootFolderDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.Iterator;
import java.util.Set;

import ln.base_data.i18n.UIName;
import ln.base_util.IteratorUtil;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Root folder of the dimension tree; it owns the currency and partner dimensions as direct
 * children and tracks an activation state for all of its rules.
 */
public class DimensionRootElement extends AbstractDOMRootFolderNode implements DeactivatableElementParent
{
	private static final long serialVersionUID = 4300620612433452925L;

	/**
	 * Starts as null until setActiveState is called; it is not read from or written to XML here.
	 */
	private RuleActivationHandler.ActiveState activeState;

	/**
	 * Creates a new root node.
	 *
	 * @param name the name of the root node
	 */
	public DimensionRootElement(@NotNull UIName name)
	{
		super(name);
	}

	/**
	 * Constructor for import
	 *
	 * @param importExportHandler The Import/Export Handler
	 * @param element             The XML info, NOT null
	 */
	public DimensionRootElement(DOMImportExportHandler importExportHandler, LNElement element)
	{
		super(importExportHandler, element);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed,
		DOMGUIController.Mode mode,
		DOMGUIController.Options... options)
	{
		return new DOMRootFolderDPSection(uiContext, model, HelpID.create("ReportBookDesigner.Dimension"), mode,
			options);
	}

	/**
	 * Determines and returns the {@link CurrencyDimensionNode}
	 *
	 * @return the {@link CurrencyDimensionNode}
	 * @throws IllegalStateException if CurrencyDimensionNode is not found
	 */
	public CurrencyDimensionNode getCurrencyDimension()
	{
		// Only direct children are searched, so a currency dimension nested inside a folder is not
		// found.
		for (AbstractDOMNode currChild : getChildren())
		{
			try
			{
				if (currChild instanceof CurrencyDimensionNode)
				{
					return (CurrencyDimensionNode) currChild;
				}
			}
			catch (IllegalStateException e)
			{
				// The same exception is rethrown unchanged, so callers see the original stack
				// trace.
				throw unwrapState(e);
			}
		}
		// Callers may rely on a currency dimension always being present; reaching this line means
		// the tree is malformed.
		throw new IllegalStateException("currency dimension not found!");
	}

	/**
	 * Determines and returns the {@link PartnerDimensionNode} if existing, otherwise {@code null}
	 *
	 * @return the {@link PartnerDimensionNode} if existing, otherwise {@code null}
	 */
	@Nullable
	public PartnerDimensionNode getPartnerDimension()
	{
		// Like getCurrencyDimension this looks only at direct children, but a missing partner
		// dimension is allowed and yields null.
		for (AbstractDOMNode currChild : getChildren())
		{
			try
			{
				if (currChild instanceof PartnerDimensionNode)
				{
					return (PartnerDimensionNode) currChild;
				}
			}
			catch (IllegalStateException e)
			{
				throw unwrapState(e);
			}
		}
		return null;
	}

	/**
	 * Searches all the DimensionElements from this.
	 *
	 * @param dimensionUUID the identifier of the DimensionElement to find
	 * @return the found DimensionElement or null
	 */
	public DimensionElement findDimensionElement(String dimensionUUID)
	{
		// Walks the whole subtree, including folders; the filter returns null for nodes that are
		// not dimensions, which drops them.
		final Iterator<DimensionElement> iterator = new IteratorUtil.TypeFilterIterator<DimensionElement, AbstractDOMNode>(
			getTreeIterator())
		{
			@Override
			public DimensionElement filter(final AbstractDOMNode object)
			{
				return object instanceof DimensionElement ? (DimensionElement) object : null;
			}
		};

		while (iterator.hasNext())
		{
			final DimensionElement dimensionElement = iterator.next();

			try
			{
				// The comparison is exact, with no trimming. A null dimensionUUID never matches,
				// so the result is null.
				if (dimensionElement.getIdentifier().equals(dimensionUUID))
				{
					return dimensionElement;
				}
			}
			catch (IllegalStateException e)
			{
				throw unwrapState(e);
			}
		}
		return null;
	}

	/**
	 * Searches all dimensions from this {@link AbstractDOMRootFolderNode}.
	 *
	 * @return the set of all dimensions
	 */
	public Set<DimensionElement> getAllDimensions()
	{
		// Collects every dimension in the subtree; the set removes duplicates that are equal.
		return IteratorUtil.buildSet(new IteratorUtil.TypeFilterIterator<DimensionElement, AbstractDOMNode>(getTreeIterator())
		{
			@Override
			public DimensionElement filter(final AbstractDOMNode object)
			{
				return object instanceof DimensionElement ? (DimensionElement) object : null;
			}
		});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected UserActionList getUserActionList(final DOMExplorerDetailSection dpPanel)
	{
		UserActionList list = new UserActionList();
		try
		{
			list.add(new DOMUserActions.AsRootUserAction(dpPanel, this, false));
			list.add(new DOMUserActions.OneFolderUpUserAction(dpPanel, false));
			list.addSeparator();
			list.addChildren(new DOMUserActions.NewNodeUserActionList(dpPanel, this, DimensionElement.newNodeConfiguration,
				DOMUserActions.NewNodeConfiguration.SEPARATOR,
				DimensionFolderElement.newFolderConfiguration));
			list.addSeparator();
			list.add(new DOMUserActions.PasteUserAction(dpPanel, this, DimensionFolderElement.class,
				DimensionElement.class));
			list.add(new DOMUserActions.SortChildrenUserAction(dpPanel, this));
			list.addSeparator();
			// The deactivate action is offered only when there is at least one child to act on.
			if (getChildren().size() != 0)
			{
				list.add(new RuleActivationHandler.DeActivateParentUserAction(dpPanel, this));
			}
		}
		catch (IllegalStateException e)
		{
			throw unwrapState(e);
		}
		return list;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RuleActivationHandler.ActiveState getActiveState()
	{
		return this.activeState;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setActiveState(final RuleActivationHandler.ActiveState state, DOMExecutionContext context)
	{
		try
		{
			// The reference comparison skips nodeChanged when the state is unchanged, so listeners
			// are not notified for no-op sets.
			if (this.activeState != state)
			{
				this.activeState = state;
				nodeChanged(context);
			}
		}
		catch (IllegalStateException e)
		{
			throw unwrapState(e);
		}
	}

	/**
	 * Returns the given exception unchanged so it can be rethrown.
	 *
	 * @param e the caught exception
	 * @return the same exception
	 */
	private static IllegalStateException unwrapState(IllegalStateException e)
	{
		return e;
	}
}
