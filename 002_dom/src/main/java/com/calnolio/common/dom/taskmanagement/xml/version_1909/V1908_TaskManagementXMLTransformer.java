/*
 * Sets up the task management transformer for DOM version V1908 with the version 9.1
 * DefaultElementConverter as its base converter, and adds JobMapElementConverter, which is built
 * for the job map class name.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_1909;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.JobMapXMLTransformerContext;

public class V1908_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {

    public V1908_TaskManagementXMLTransformer() {
        super(new DefaultElementConverter<JobMapXMLTransformerContext>(), DOMVersion.V1908);
        addConverter(new JobMapElementConverter());
    }

}
