/*
 * Task management transformer step for DOMVersion.V112 that registers no extra element converters
 * and relies only on the 2013_2 default converter.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_112;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;

public class V112_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {

    public V112_TaskManagementXMLTransformer() {
        super(new DefaultElementConverter<>(), DOMVersion.V112);
    }
}
