/*
 * Configures the job map transformer for DOM version 2014.02 by passing the abstract
 * task-management transformer a default element converter from the 2013_2 base package.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_2014_02;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.JobMapXMLTransformerContext;

/**
 * Transformer for job maps of version 2014.02 (2015 Preview 0); the elements are taken over unchanged.
 */
public class V2014_02_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {

	public V2014_02_TaskManagementXMLTransformer() {
		// The converter is typed to the job map context, and V2014_02 is the version this
		// transformer is registered under.
		super(new DefaultElementConverter<JobMapXMLTransformerContext>(), DOMVersion.V2014_02);
	}
}
