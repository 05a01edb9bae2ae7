/*
 * Sets up the task management transformer for DOM version V2013_10 with a
 * MoveClassXMLElementConverter as its base element converter and adds no element-specific
 * converters.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_2013_10;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_10.MoveClassXMLElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.JobMapXMLTransformerContext;

public class V2013_10_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {

    public V2013_10_TaskManagementXMLTransformer() {
        super(new MoveClassXMLElementConverter<JobMapXMLTransformerContext>(), DOMVersion.V2013_10);
    }

}
