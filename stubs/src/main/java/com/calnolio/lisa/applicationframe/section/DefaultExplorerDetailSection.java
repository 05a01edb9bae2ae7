package com.calnolio.lisa.applicationframe.section;

/** Stands in for the framework type {@code com.calnolio.lisa.applicationframe.section.DefaultExplorerDetailSection}. */
public class DefaultExplorerDetailSection {
}
