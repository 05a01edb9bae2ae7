package com.calnolio.common.dom.taskmanagement.xml.version_104;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_2013_2.DefaultElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.AbstractTaskManagementXMLTransformer;

/**
 * This XML Transformer handles the transformations for Task Management Job Maps of version 104.
 */
public class V104_TaskManagementXMLTransformer extends AbstractTaskManagementXMLTransformer {

  /**
   * Same setup as version 103: the 2013.2 default converter with no extra converters, tagged V104.
   */
  public V104_TaskManagementXMLTransformer() {
    super(new DefaultElementConverter<>(), DOMVersion.V104);
  }

}
