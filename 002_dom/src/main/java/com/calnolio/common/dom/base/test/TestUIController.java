/*
 * Application controller for the DOM test, created only through its component builder, supplying
 * the frame title and icon.
 */
package com.calnolio.common.dom.base.test;

import com.calnolio.common.dom.base.section.AbstractDOMUIController;
import com.calnolio.lisa.application.viewconfig.DefaultUserViewConfig;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;
import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class TestUIController extends AbstractDOMUIController {

	/**
	 * Private so that instances come only from the builder's factory below, each with a default
	 * user view config.
	 */
	private TestUIController() {
		super(new DefaultUserViewConfig());
	}

	public static ApplicationComponentBuilder createApplicationComponentBuilder() {
		// The component id is inherited; each creation calls the private constructor through the
		// method reference.
		return new DefaultApplicationComponentBuilder(
			APPLICATION_COMPONENT_ID,
			true,
			// factory method that creates the ApplicationComponent
			TestUIController::new);
	}

	@Override
	@NotNull
	public Data getApplicationFrameTitle() {
		// The cast adapts the text value to the declared Data return type.
		return (Data) Text.valueOf("Examplesoft.DOM Test");
	}

	@NotNull
	public Symbol getApplicationFrameSymbol() {
		return Symbol.LOGO_CALNOLIO_16;
	}
}
