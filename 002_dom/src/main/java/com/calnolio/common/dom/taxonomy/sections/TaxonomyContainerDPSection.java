/*
 * Detail panel section for a taxonomy container: it adds a field group chooser row to the general
 * panel. When the mode is a detail panel section and a UI configuration tab is supplied, that tab
 * is placed first. No displayed components list is passed to the superclass, and the help ID is
 * fixed.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.taxonomy.widgets.FieldGroupChooser;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

public class TaxonomyContainerDPSection	extends DefaultLNTaxDPSection
	{
	private static final long serialVersionUID	=	4311976532152329342L;
	
	public TaxonomyContainerDPSection(final DOMUIContext context, final DOMDPSectionModel model, final UIConfigurationTab uiConfigurationTab, 
			final DOMGUIController.Mode mode, final DOMGUIController.Options... options)
		{
		super(context, model, null, HelpID.create("ReportBookDesigner.Container"), mode, options);
		
		//add the field group selection
		final LNLabel fieldGroupCaption = LNLabel.createCaption(UIText.DE("Feldgruppe:")); //$NON-NLS-1$
		final FieldGroupChooser fieldGroupChooser = new FieldGroupChooser(context, model);
		this.addGeneralPanelRow(fieldGroupCaption, FormAlignment.LABEL_WEST, fieldGroupChooser, FormAlignment.WEST);
		
		// A null tab is skipped, and so is any mode for which isDPSection() is false; in both
		// cases the section has only its inherited tabs.
		if (mode.isDPSection() && null != uiConfigurationTab)
			{
			this.insertTab(0, uiConfigurationTab);
			}
		}
	}
