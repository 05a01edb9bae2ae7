/*
 * Picks the XML transformer for a task management document from the DOM version it was written in,
 * for use by the stream handler base class. getTransformer ignores the type argument and hands the
 * version to selectTransformer, which builds a new transformer on every call, so no converter
 * state carries over between documents. Several versions share one transformer class. The newest
 * versions all go to a plain transformer with no version-specific converters.
 * createTransformerResult wraps the element it is given in an XMLTransformerResult.
 */
package com.calnolio.common.dom.taskmanagement.xml;

import com.calnolio.common.dom.base.io.AbstractDOMXMLStreamHandler;
import com.calnolio.common.dom.base.io.DOMApplicationType;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.XMLTransformer;
import com.calnolio.common.dom.base.xml.XMLTransformerResult;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.taskmanagement.xml.version_103.V103_TaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.version_104.V104_TaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.version_105.V105_TaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.version_111_2.V111_2_TaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.version_112.V112_TaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.version_1801.V1801_TaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.version_1808.V1808_TaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.version_1811.V1811_TaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.version_1909.V1908_TaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.version_2013_10.V2013_10_TaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.version_2013_12.V2013_12_TaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.version_2013_2.V2013_2_TaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.version_2014_02.V2014_02_TaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.version_9_1.V9_1_TaskManagementXMLTransformer;
import com.calnolio.common.dom.taskmanagement.xml.version_9_2.V9_2_TaskManagementXMLTransformer;

import ln.xml.LNElement;

public class TaskManagementXMLStreamHandler extends AbstractDOMXMLStreamHandler<XMLTransformerResult, JobMapXMLTransformerContext> {

  public TaskManagementXMLStreamHandler() {
    super(DOMApplicationType.TaskManagement);
  }

  /**
   * Static and package-private, so code in this package can resolve a transformer without a
   * handler instance. A version that is not listed here cannot be read.
   */
  static XMLTransformer<XMLTransformerResult, JobMapXMLTransformerContext> selectTransformer(DOMVersion version) {
    switch (version) {
      case V9_1:
        return new V9_1_TaskManagementXMLTransformer();
      case V9_2:
        return new V9_2_TaskManagementXMLTransformer();
      case V2013_2:
        return new V2013_2_TaskManagementXMLTransformer();
      case V2013_10:
        return new V2013_10_TaskManagementXMLTransformer();
      case V2013_12:
        return new V2013_12_TaskManagementXMLTransformer();
      case V2014_02:
        return new V2014_02_TaskManagementXMLTransformer();
      case V103:
        return new V103_TaskManagementXMLTransformer();
      case V104:
        return new V104_TaskManagementXMLTransformer();
      case V105:
        return new V105_TaskManagementXMLTransformer();
      case V111_2:
      case V111_3:
      case V111_4:
        // For example, V111_3 and V111_4 both get the V111_2 transformer, which is built for
        // DOMVersion.V111_4.
        return new V111_2_TaskManagementXMLTransformer();
      case V112:
        return new V112_TaskManagementXMLTransformer();
      case V1801:
      case V1806:
      case V1806_0:
        return new V1801_TaskManagementXMLTransformer();
      case V1808:
        return new V1808_TaskManagementXMLTransformer();
      case V1811:
        return new V1811_TaskManagementXMLTransformer();
      case V1908:
        return new V1908_TaskManagementXMLTransformer();
      case V1909:
      case V1910:
      case V1911:
      case V1911_2:
      case V2004:
      case V2010:
      case V2106:
      case V2111:
        // An empty anonymous subclass adds no converters of its own. It uses the
        // DefaultElementConverter from the version_9_1 package and declares V2111 as its version
        // for all eight versions from V1909 to V2111.
        return new AbstractTaskManagementXMLTransformer(new DefaultElementConverter<>(), DOMVersion.V2111) {
        };
      default:
        // Any DOMVersion constant without a case above ends up here. A newly added version
        // therefore needs a case, or documents in that version fail with this exception.
        throw new RuntimeException("Unsupported version " + version);

    }
  }

  @Override
  protected XMLTransformerResult createTransformerResult(LNElement element) {
    return new XMLTransformerResult(element);
  }

  @Override
  protected XMLTransformer<XMLTransformerResult, JobMapXMLTransformerContext> getTransformer(DOMVersion version, String type) {
    return selectTransformer(version);
  }

}
