package com.calnolio.common.dom.taskmanagement.xml.version_103;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;

/**
 * This XML Transformer handles the transformations for Task Management Job Maps of version 103.
 */
public class V103_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {

  /**
   * Uses the 2013.2 default converter and adds no version-specific converters, so version 103
   * elements only pass through the default handling.
   */
  public V103_TaskManagementXMLTransformer() {
    super(new DefaultElementConverter<>(), DOMVersion.V103);
  }

}
