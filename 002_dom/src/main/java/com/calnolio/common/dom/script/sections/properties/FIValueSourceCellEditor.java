/*
 * Cell editor for FI value source configurations. It accepts only FIValueSourceConfiguration
 * content and opens FIValueSourceConfigDialog with the DOM context and section model it was given
 * at construction.
 */
package com.calnolio.common.dom.script.sections.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfiguration;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

class FIValueSourceCellEditor extends ComplexDataCellEditor<FIValueSourceConfiguration> {

	private final DOMUIContext context;
	private final DOMDPSectionModel model;
	
	FIValueSourceCellEditor(DOMUIContext context, DOMDPSectionModel model) {
		super(context);
		this.context = context;
		this.model = model;
	}
	
	/**
	 * Content is empty when it is null or any object that is not an FIValueSourceConfiguration,
	 * because getValidContent returns null in both cases.
	 */
	public boolean isEmptyContent(Object content) {
		return getValidContent(content) == null;
	}

	@Override
	protected ComplexDataResult<FIValueSourceConfiguration> showDialog(UIContext c, @NotNull Data parent, Mode mode,
			boolean isActivationProvider, FIValueSourceConfiguration data) {
		// The UIContext c and isActivationProvider arguments from the base class are ignored. The
		// stored DOMUIContext and section model are passed on instead.
		return FIValueSourceConfigDialog.showDialog(context, model, parent, mode, data);
	}

	@Override
	protected FIValueSourceConfiguration getValidContent(Object content) {
		// instanceof is false for null, so null content yields null without a cast exception.
		return (content instanceof FIValueSourceConfiguration) ? (FIValueSourceConfiguration)content : null;
	}
	
}
