package com.calnolio.lisa.applicationframe.section.detailpanel;

/** Stands in for the framework type {@code com.calnolio.lisa.applicationframe.section.detailpanel.HelpDetailPanelTitleComponent}. */
public class HelpDetailPanelTitleComponent {
}
