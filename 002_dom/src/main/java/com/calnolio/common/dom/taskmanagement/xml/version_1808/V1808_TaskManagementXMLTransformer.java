/*
 * Transformer step for DOMVersion.V1808 that adds the restart job converter on top of the 9_1
 * default converter.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_1808;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;

public class V1808_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {

    public V1808_TaskManagementXMLTransformer() {
        super(new DefaultElementConverter<>(), DOMVersion.V1808);

        addConverter(new RestartJobElementConverter());
    }
}
