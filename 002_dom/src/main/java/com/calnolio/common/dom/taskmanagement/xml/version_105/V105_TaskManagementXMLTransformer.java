package com.calnolio.common.dom.taskmanagement.xml.version_105;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;

/**
 * This XML Transformer handles the transformations for Task Management Job Maps of version 105.
 */
public class V105_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {

  public V105_TaskManagementXMLTransformer() {
    super(new DefaultElementConverter<>(), DOMVersion.V105);
    // Registered after the default setup, so the three legacy job classes are renamed while moving
    // from 105 to the next version.
    this.addConverter(new ExecuteObjectsJobConverter());
  }

}
