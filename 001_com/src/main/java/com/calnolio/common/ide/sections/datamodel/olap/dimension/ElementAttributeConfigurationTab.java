package com.calnolio.common.ide.sections.datamodel.olap.dimension;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Supplies the element-specific captions for the controls that AttributeConfigurationTab builds.
 */
public class ElementAttributeConfigurationTab extends AttributeConfigurationTab {

	/**
	 * Metadata for creation of this tab
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = ElementAttributeConfigurationTab::new;

	/**
	 * Instantiates this detail panel tab.
	 * @param ideContext the ide context
	 * @param dpSectionModel the detail panel section model
	 */
	public ElementAttributeConfigurationTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		super(ideContext, dpSectionModel);
	}

	@Override
	protected Data getSortLabel() {
		return UIText.DE("Elemente sortieren");
	}

	@Override
	protected Data getHierarchyActiveLabel() {
		return UIText.DE("Hierarchie der Elemente ist aktiviert");
	}

	@Override
	protected Data getHierarchyVisibleLabel() {
		return UIText.DE("Elemente sind als Hierarchie sichtbar");
	}

	@Override
	protected Data getAttributeAggregatableLabel() {
		return UIText.DE("Elemente sind aggregierbar");
	}
}
