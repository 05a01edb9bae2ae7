/*
 * Decides, from the section model's current values, whether a detail row is shown.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details;

import com.calnolio.common.ide.sections.IDEDPSectionModel;

public interface FICategoryDependentVisibleController {
	boolean isVisible(IDEDPSectionModel dpSectionModel);
}
