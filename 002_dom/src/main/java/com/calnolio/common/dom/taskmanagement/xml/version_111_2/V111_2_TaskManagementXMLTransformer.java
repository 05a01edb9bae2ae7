package com.calnolio.common.dom.taskmanagement.xml.version_111_2;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;

/**
 * This XML Transformer handles the transformations for Task Management Job Maps of versions
 * 111.2 to 111.4.
 */
public class V111_2_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {

  public V111_2_TaskManagementXMLTransformer() {
    // Tagged V111_4, the newest version this transformer serves, even though the class is named
    // after 111.2.
    super(new DefaultElementConverter<>(), DOMVersion.V111_4);
  }

}
