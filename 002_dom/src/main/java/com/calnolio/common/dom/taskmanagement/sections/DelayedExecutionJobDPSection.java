package com.calnolio.common.dom.taskmanagement.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taskmanagement.elements.DelayedExecutionJobElement;

/** Section of a delayed execution: how long it may wait, as a duration or up to a time of day. */
public class DelayedExecutionJobDPSection extends JobDPSection {

	public DelayedExecutionJobDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		super(uiContext, model, mode);
		addField("Zeitbegrenzung:", choiceField(DelayedExecutionJobElement.TIME_LIMIT_OPTION,
				DelayedExecutionJobElement.TimeLimitOption.values()));
		// 0 is accepted; the upper bound is Integer.MAX_VALUE minutes.
		addField("Maximale Laufzeit in Minuten:", numberField(DelayedExecutionJobElement.MAX_JOB_EXECUTION_TIME_MINUTES, 0, Integer.MAX_VALUE));
		addField("Ende um:", timeField(DelayedExecutionJobElement.JOB_END_TIME));
	}
}
