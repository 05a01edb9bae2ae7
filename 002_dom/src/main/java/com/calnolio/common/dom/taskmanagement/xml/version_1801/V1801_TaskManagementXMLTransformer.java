/*
 * Transformer step registered under DOMVersion.V1806_0 that uses the 1801 root folder name
 * converter as its base and adds the job map converter for job map elements.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_1801;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_1801.V1801RootFolderNameConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;

/**
 * DOM XML version transformer to 1806.0
 */
public class V1801_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {

    public V1801_TaskManagementXMLTransformer() {
        super(new V1801RootFolderNameConverter<>(), DOMVersion.V1806_0);

        addConverter(new JobMapElementConverter());
    }
}
