/*
 * Sets up the task management transformer for DOM version V2013_12 with the version 2013_2
 * DefaultElementConverter as its base and adds no element-specific converters.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_2013_12;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.JobMapXMLTransformerContext;

public class V2013_12_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {

    public V2013_12_TaskManagementXMLTransformer() {
        super(new DefaultElementConverter<JobMapXMLTransformerContext>(), DOMVersion.V2013_12);
    }

}
