/*
 * When moving to the next version, job elements whose class is any of the three listed classes are
 * merged into a single ExecuteObjectsJobElement. All attributes are kept, and only the classname
 * is replaced. When moving to the previous version, the attributes are copied as they are and no
 * classname is rewritten here. Neither direction reads the job map context.
 */
package com.calnolio.common.dom.taskmanagement.xml.version_105;

import com.calnolio.common.dom.base.xml.AbstractXMLElementConverter;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.taskmanagement.xml.JobMapXMLTransformerContext;

import ln.xml.LNElement;

/**
 * <p>
 * Transforming from {@link #financialWarehouseUpdateJobClassName},
 * {@link #scriptExecutionJobClassName} and {@link #susaImportJobClassName} to
 * ExecuteObjectsJobElement.
 * </p>
 */
class ExecuteObjectsJobConverter
    extends AbstractXMLElementConverter<JobMapXMLTransformerContext> {

  static final String financialWarehouseUpdateJobClassName = "com.calnolio.common.dom.taskmanagement.elements.FinancialWarehouseUpdateJobElement";
  static final String scriptExecutionJobClassName = "com.calnolio.common.dom.taskmanagement.elements.ScriptExecutionJobElement";
  static final String susaImportJobClassName = "com.calnolio.common.dom.taskmanagement.elements.SusaImportJobElement";

  ExecuteObjectsJobConverter() {
    // Hands the three legacy class names to the base converter, which uses them to decide which
    // elements this converter handles.
    super(financialWarehouseUpdateJobClassName, scriptExecutionJobClassName,
        susaImportJobClassName);
  }

  @Override
  protected void convertAttributesToNextVersion(LNElement element, LNElement target,
                                                JobMapXMLTransformerContext context) {
    copyAttributes(element, target);
    // This runs after the copy, so it overwrites any classname the copy brought over. Swapping the
    // two steps would leave the old class name in place.
    target.setAttribute("classname",
        "com.calnolio.common.dom.taskmanagement.elements.ExecuteObjectsJobElement");
  }

  @Override
  protected void convertAttributesToPreviousVersion(XMLElementConverterContext context,
                                                    LNElement element, LNElement target, JobMapXMLTransformerContext jobMapContext) {
    copyAttributes(element, target);
  }

}
