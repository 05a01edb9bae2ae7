/*
 * Menu command that opens the dialog for looking up RQL URI paths by object IDs; it has no default
 * shortcut and passes its own short description as the dialog title.
 */
package com.calnolio.common.ide.action.useractions;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * The Class FindRestURIPathAction is an action which finds the rest URI path
 * for objects.
 */
public class FindRestURIPathAction extends AbstractIDEActionListener {
	/**
	 * Private, so this key cannot be referred to from outside the class.
	 */
	private static final String ACTION_KEY = "findRUIPathAction";

	/**
	 * Standard constructor.
	 * 
	 * @param context
	 *            The context in which this action works.
	 */
	public FindRestURIPathAction(IDEContext context) {
		// The icon joins the two symbols into one cascading symbol.
		super(context, ACTION_KEY,
				Symbol.createCascadingSymbol(new Symbol[]{Symbol.BULLET_BLUE_16, Symbol.FIND_OVERLAY}));
	}

	@NotNull
	@Override
	public AcceleratorCategory getAcceleratorCategory() {
		return AcceleratorCategory.GENERAL;
	}

	@NotNull
	@Override
	public UIText getShortDescription() {
		return DE("Finde RQL-URI-Pfad");
	}

	@Override
	public UIText getLongDescription() {
		return DE("Ermöglicht das Abfragen von RQL-URI-Pfaden anhand von OIDs.");
	}

	@NotNull
	@Override
	public List<LNKeyStroke> getDefaultAccelerators() {
		return Collections.emptyList();
	}

	@Override
	protected void execute(ActionEvent e) {
		// The false argument opens the dialog non-modal, so the IDE stays usable while it is
		// shown.
		FindRestUriPathDialogCreator.showDialog(getIDEContext(),
				getShortDescription(), false);
	}

}
