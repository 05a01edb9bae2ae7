/*
 * An InnerFormPanel that reports a first-line size built from a fixed line count and the height of
 * its current font.
 */
package com.calnolio.common.ide.sections.rest;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FirstLineSize;
import com.calnolio.lisa.widgets.layout.IndividualFirstLineOwner;

/**
 * Simple subclass of {@link InnerFormPanel} that implements {@link IndividualFirstLineOwner}.
 */
public class FirstLineInnerFormPanel extends InnerFormPanel implements IndividualFirstLineOwner {

	private final int lines;

	public FirstLineInnerFormPanel(int lines) {
		this.lines = lines;
	}

	@Override
	public FirstLineSize getFirstLineSize() {
		// Uses getFont at call time, so a font change after construction is reflected; for lines =
		// 1 and a 16-pixel font height the result is FirstLineSize(1, 16).
		return new FirstLineSize(lines, getFontMetrics(getFont()).getHeight());
	}

}
