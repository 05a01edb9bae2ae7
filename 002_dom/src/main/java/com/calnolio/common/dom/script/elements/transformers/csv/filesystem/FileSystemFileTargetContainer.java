/*
 * Holds no settings for a file-system target. XML loading and writing do nothing, validation
 * always returns an empty list, and each result container is a fresh empty instance. Its only
 * effect at run time is to register itself in the execution properties under the container key.
 */
package com.calnolio.common.dom.script.elements.transformers.csv.filesystem;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetContainer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public final class FileSystemFileTargetContainer implements FileTargetContainer {

   /**
    * Ignores the XML element, since this container has no stored state.
    */
   @SuppressWarnings("unused")
   public FileSystemFileTargetContainer(@NotNull LNElement xml) {

   }

   public FileSystemFileTargetContainer() {

   }

   @Override
   @SuppressWarnings("unchecked")
   public void updateByAndAddToExecutionProperties(Map<String, Object> properties) {

      properties.put("keyFileTargetContainer", this);
   }

   @Override
   public void fillXMLElement(LNElement xml) {

   }

   @Override
   public List<Data> getValidationMessages() {

      return Collections.emptyList();
   }

   @Override
   public FileSystemFileTargetContainer createResultContainer(
         PipelineEntryElement context,
         ScriptExecutionContext scriptExecutionContext) {

      return new FileSystemFileTargetContainer();
   }

}
