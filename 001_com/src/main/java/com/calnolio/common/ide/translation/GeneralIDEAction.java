/*
 * Shared base for translation IDE actions that sit in the general accelerator category and offer
 * no default key strokes. Each instance registers itself with the context's accelerator manager
 * inside this constructor, so a subclass is registered before its own constructor body has run.
 */
package com.calnolio.common.ide.translation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

abstract class GeneralIDEAction extends AbstractIDEActionListener {

	private final UIText shortDescription;

	GeneralIDEAction(IDEContext ideContext, String name, @NotNull UIText shortDescription, Symbol symbol) {
		super(ideContext, name, symbol);
		this.shortDescription = shortDescription;
		// Runs after shortDescription is assigned, so the registered action already reports its
		// description; fields of subclasses are still unset at this point.
		ideContext.getAcceleratorManager().registerKeyAccelerator(this);
	}

	@NotNull
	@Override
	public AcceleratorCategory getAcceleratorCategory() {
		return AcceleratorCategory.GENERAL;
	}

	@NotNull
	@Override
	public List<LNKeyStroke> getDefaultAccelerators() {
		return Collections.emptyList();
	}

	@NotNull
	@Override
	public UIText getShortDescription() {
		return this.shortDescription;
	}
}
