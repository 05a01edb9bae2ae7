/*
 * Transformer step for DOMVersion.V1811 that adds the backup job converter on top of the 9_1
 * default converter.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_1811;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;

public class V1811_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {

    public V1811_TaskManagementXMLTransformer() {
        super(new DefaultElementConverter<>(), DOMVersion.V1811);
        addConverter(new BackupJobElementConverter());
    }
}
