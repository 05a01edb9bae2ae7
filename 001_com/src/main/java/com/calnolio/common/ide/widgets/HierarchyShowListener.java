package com.calnolio.common.ide.widgets;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import org.jetbrains.annotations.NotNull;

/**
 * Hierarchy listener to react on the showing/hiding of a whole component hierarchy.
 * 
 */
public class HierarchyShowListener implements HierarchyListener
{
	private Runnable showAction;
	private Runnable hideAction;
	private boolean showing = false;

	/**
	 * Creates new hierarchy show listener instance.
	 */
	@NotNull
	public static HierarchyShowListener when()
	{
		return new HierarchyShowListener();
	}

	/**
	 * Adds the action to be called when this component hierarchy is hidden.
	 * 
	 * @param action
	 *            the action to be called
	 */
	public HierarchyShowListener hide(@NotNull final Runnable action)
	{
		if (hideAction != null)
		{
			final Runnable previous = hideAction;
			// Actions chain in the order they were added; the earlier one runs first.
			hideAction = () -> {
				previous.run();
				action.run();
			};
		}
		else
			hideAction = action;
		return this;
	}

	/**
	 * Adds the action to be called when this component hierarchy is shown.
	 * 
	 * @param action
	 *            the action to be called
	 */
	public HierarchyShowListener show(@NotNull final Runnable action)
	{
		if (showAction != null)
		{
			final Runnable previous = showAction;
			showAction = () -> {
				previous.run();
				action.run();
			};
		}
		else
			showAction = action;
		return this;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.awt.event.HierarchyListener#hierarchyChanged(java.awt.event.HierarchyEvent)
	 */
	@Override
	public void hierarchyChanged(final HierarchyEvent e)
	{
		// Other hierarchy changes, such as parent changes, are ignored.
		if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) > 0) // react only on changes of the showing state
		{
			if (e.getComponent() != null)
			{
				if (e.getComponent().isShowing())
				{
					// The showing flag makes each action run once per transition, even when
					// several events report the same state.
					if (!showing)
					{
						showing = true;
						if (showAction != null)
							showAction.run();
					}
				}
				else if (showing)
				{
					showing = false;
					if (hideAction != null)
						hideAction.run();
				}
			}
		}
	}
}
