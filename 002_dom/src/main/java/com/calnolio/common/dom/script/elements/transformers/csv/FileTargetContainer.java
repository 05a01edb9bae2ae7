package com.calnolio.common.dom.script.elements.transformers.csv;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.xml.LNElement;

/**
 *
 * a {@link FileTargetContainer} contains specific information about the information of a
 * file on a specific data source. This may be a disk location or a connection over the network.
 *
 *
 */
public interface FileTargetContainer {

    /**
     * Key for a target container stored among string-keyed properties.
     */
    String FILE_TARGET_CONTAINER = "keyFileTargetContainer";

    /**
     * fill the xml file by adding the given element fileTarget
     *
     * @param element
     *      the xml element that should be filled
     */
    void fillXMLElement(LNElement element);

    /**
     * creates the result container
     *
     * @param resultElement
     *      the current pipeline entry element for which the creation of the result container is called
     * @param script
     *      the script itself
     */
    FileTargetContainer createResultContainer(PipelineEntryElement resultElement, ScriptExecutionContext script);

    /**
     * Lets the container update itself from the given execution properties and add its own entries
     * to them.
     */
    void updateByAndAddToExecutionProperties(Map<String, Object> prop);

    /**
     * check if everything is fine with the target information
     * adds the errors to the element validation

     * @return
     *      the list of validation issues due to the target container
     */
    List<Data> getValidationMessages();

}
