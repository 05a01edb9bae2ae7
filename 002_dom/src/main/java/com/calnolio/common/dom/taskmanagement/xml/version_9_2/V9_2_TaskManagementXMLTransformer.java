/*
 * Configures the job map transformer for DOM version 9.2 with the same default element converter
 * from the 2013_2 base package that other versions use.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_9_2;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.JobMapXMLTransformerContext;

/**
 * Transformer for job maps of version 9.2; the elements are taken over unchanged.
 */
public class V9_2_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {

	public V9_2_TaskManagementXMLTransformer() {
		// The superclass gets the converter and V9_2, and does all of the transforming with them.
		super(new DefaultElementConverter<JobMapXMLTransformerContext>(), DOMVersion.V9_2);
	}
}
