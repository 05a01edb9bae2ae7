package com.calnolio.common.dom.taskmanagement.xml.version_9_1;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.JobMapXMLTransformerContext;

/**
 * Transformer for job maps of version 9.1: the row formats, stored as paths up to this version, become
 * row format IDs.
 */
public class V9_1_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {

	public V9_1_TaskManagementXMLTransformer() {
		// Unlike the 9.2 and 2014.02 steps, this one uses the default converter of the 9.1
		// package.
		super(new DefaultElementConverter<JobMapXMLTransformerContext>(), DOMVersion.V9_1);
	}
}
