package com.calnolio.lisa.help;

import java.net.MalformedURLException;
import java.util.Locale;

import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;
import com.calnolio.lisa.applicationframe.navigation.NavigationObserver;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.text.Name;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.help.HelpTopicNavigationPoint}.
 * <p>
 * A help topic as navigation target, written {@code help:<id>}.
 */
public class HelpTopicNavigationPoint extends InternalNavigationPoint {

	/** The prefix of help references. */
	public static final String PREFIX = "help:";

	/** The history all help topics share. */
	public static final String HISTORY_KEY = "Help";

	private final HelpID helpID;

	private HelpTopicNavigationPoint(HelpID helpID) {
		super(HISTORY_KEY, Name.safeValueOf(helpID.getID()));
		this.helpID = helpID;
	}

	/** @return whether {@code reference} is a help reference {@code help:<id>} */
	public static boolean isValidHelpID(String reference) {
		if (reference == null) {
			return false;
		}
		String r = reference.trim();
		return r.toLowerCase(Locale.ROOT).startsWith(PREFIX) && r.substring(PREFIX.length()).matches("[A-Za-z0-9_.\\-]+");
	}

	/** @return the point of the help topic {@code reference} names */
	public static HelpTopicNavigationPoint create(String reference) throws MalformedURLException {
		if (!isValidHelpID(reference)) {
			throw new MalformedURLException("not a help reference: " + reference);
		}
		return new HelpTopicNavigationPoint(toHelpID(reference));
	}

	static HelpID toHelpID(String reference) {
		return HelpID.create(reference.trim().substring(PREFIX.length()));
	}

	public HelpID getHelpID() {
		return helpID;
	}

	/** Help topics are not addressed by internal links. */
	@Override
	public InternalURL getInternalURL() {
		throw new UnsupportedOperationException("help topics have no internal URL: " + helpID);
	}

	@Override
	protected void navigate(UIContext uiContext, NavigationObserver observer) {
		if (!HelpManager.getInstance().isHelpTopicAvailable(helpID)) {
			observer.navigationExceptionOccurred(NavigationException.aborted(this));
			return;
		}
		HelpManager.getInstance().showHelp(uiContext, helpID);
		observer.navigationSucceeded();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof HelpTopicNavigationPoint && ((HelpTopicNavigationPoint) o).helpID.equals(helpID);
	}

	@Override
	public int hashCode() {
		return helpID.hashCode();
	}
}
