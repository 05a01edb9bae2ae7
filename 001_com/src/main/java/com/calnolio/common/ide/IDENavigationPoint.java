/*
 * Identifies an IDE node by its element UUID, under the IDE navigation controller's history key.
 * Equality and hashing use only the UUID, and navigating hands the point back to that controller.
 */
package com.calnolio.common.ide;

import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_util.Util;

/**
 * IDENavigationPoint implementation of InternalNavigationPoint.
 */
public class IDENavigationPoint extends InternalNavigationPoint {

	private final UUID elementID;
	private IDEContext context;

	public IDENavigationPoint(UUID elementID, IDEContext context) {
		// The context's navigation controller must already exist, since its history key is read
		// here; the UUID is also passed to the superclass converted to a Name.
		super(context.getNavigationController().getHistoryKey(), Name.TYPE.convert(elementID));
		this.elementID = elementID;
		this.context = context;
	}

	@Override
	public InternalURL getInternalURL() {
		throw new UnsupportedOperationException("internal URL not supported for IDE");
	}

	@Override
	public int hashCode() {
		return this.elementID.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof IDENavigationPoint) && Util.equals(this.elementID, ((IDENavigationPoint) obj).elementID);
	}

	public UUID getElementID() {
		return elementID;
	}

	@Override
	protected void navigate(UIContext uiContext, NavigationObserver navigationObserver) {
		context.getNavigationController().navigateTo(this, navigationObserver);
	}

}
