/*
 * Cell editor for resource value source configurations. It accepts only
 * ResourceValueSourceConfiguration content and opens ResourceValueSourceConfigDialog. Unlike the
 * FI editor, it keeps a configuration fixed at construction and passes it to the dialog as a
 * reference, alongside the cell's current value.
 */
package com.calnolio.common.dom.script.sections.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ResourceValueSourceConfiguration;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.complexdata.ComplexDataCellEditor;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

class ResourceValueSourceCellEditor extends ComplexDataCellEditor<ResourceValueSourceConfiguration> {

	private final DOMUIContext context;
	private final DOMDPSectionModel model;
	/**
	 * Fixed for the editor's lifetime and passed to every dialog it opens, independent of the
	 * edited cell value.
	 */
	private final ResourceValueSourceConfiguration configuration;
	
	ResourceValueSourceCellEditor(DOMUIContext context, DOMDPSectionModel model,
			ResourceValueSourceConfiguration configuration) {
		super(context);
		this.context = context;
		this.model = model;
		this.configuration = configuration;
	}

	/**
	 * Content is empty when it is null or any object of another type, since getValidContent then
	 * returns null.
	 */
	public boolean isEmptyContent(Object content) {
		return getValidContent(content) == null;
	}

	@Override
	protected ComplexDataResult<ResourceValueSourceConfiguration> showDialog(UIContext c, @NotNull Data parent, 
			Mode mode, boolean isActivationProvider, ResourceValueSourceConfiguration data) {
		// The base class's UIContext c and isActivationProvider are unused. The dialog receives
		// both the stored configuration and the cell's current data, which may be null.
		return ResourceValueSourceConfigDialog.showDialog(context, model, parent, mode, configuration, data);
	}

	@Override
	protected ResourceValueSourceConfiguration getValidContent(Object content) {
		// instanceof is false for null, so null content maps to null without a cast exception.
		return (content instanceof ResourceValueSourceConfiguration) ? 
				(ResourceValueSourceConfiguration)content : null;
	}

}
