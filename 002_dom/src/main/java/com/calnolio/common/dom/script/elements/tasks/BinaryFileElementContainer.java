/*
 * Holds two field references that a binary-file task needs: one field for the binary content and
 * one for the file name. Its methods mirror node callbacks (validation, node deletion, subject
 * changes, listener registration) and XML read/write, for an owning element to forward. nodeKilled
 * and subjectChanged return whether the event concerned one of the references. The edit-controller
 * operations reach the container through a BinaryFileContainerHolder. They fire its change
 * notification only when a setter reports an actual change.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.other.UUID;
import ln.base_data.uri.FileURI;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class BinaryFileElementContainer implements Serializable
{

    /**
     * Property key for the binary field; also returned as the changed-property name.
     */
    public static final String BINARY_ELEMENT = "binaryElement";

    /**
     * Property key for the file-name field; also returned as the changed-property name.
     */
    public static final String FILE_NAME_ELEMENT = "fileNameElement";

    private FieldValueElement binaryElement;

    private FieldValueElement fileNameElement;

    public static void registerEditControllerOperations(BinaryFileContainerHolder binaryFileContainerHolder,
            AbstractDOMEditController editController)
    {
        // The holder is only checked by the assertion. Each operation receives its holder as the
        // context argument at call time and looks up the container there.
        assert binaryFileContainerHolder != null;
        
        editController.registerEditControllerOperation(BINARY_ELEMENT, new BinaryElementOperation());
        editController.registerEditControllerOperation(FILE_NAME_ELEMENT, new FileNameElementOperation());
        
    }

    public void validateNode(List<Data> issues)
    {
        // An unset reference adds one message each, so an empty container produces two issues.
        if (binaryElement == null)
        {
            issues.add(UIText.DE("Bitte wählen Sie ein Feld mit dem Datentyp 'Binary'!"));
        }
        if (fileNameElement == null)
        {
            issues.add(UIText.DE("Bitte wählen Sie ein Feld mit dem Datentyp 'Dateiname'!"));
        }
    }

    /**
     * @param node the killed node
     * @return true if the node was one of the referenced elements
     */
    public boolean nodeKilled(AbstractDOMNode node)
    {
        // Uses an else-if chain, so only the first matching reference is cleared. If one node were
        // both references, fileNameElement would keep it. Returns false when the node was neither
        // reference.
        if (Util.equals(node, binaryElement))
        {
            binaryElement = null;
        }
        else if (Util.equals(node, fileNameElement))
        {
            fileNameElement = null;
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * @param subject the changed subject
     * @return true if the subject is one of the referenced elements
     */
    public boolean subjectChanged(DOMNodeListener.Subject subject)
    {
        if (Util.equals(subject, binaryElement))
        {
            // Compares the field's base data type. The binary reference is dropped unless the base
            // type is Binary, and the file-name reference unless it is FileURI. Returns true
            // whenever the subject was one of the references, even if it was kept.
            if (!Util.equals(((InputFieldElement) subject).getDataTypeBuilder().getDataType().getBaseDataType(),
                    Binary.TYPE))
            {
                binaryElement = null;
            }
        }
        else if (Util.equals(subject, fileNameElement))
        {
            if (!Util.equals(((InputFieldElement) subject).getDataTypeBuilder().getDataType().getBaseDataType(),
                    FileURI.TYPE))
            {
                fileNameElement = null;
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    public void register(Set<DOMNodeListener.Subject> subjectsToObserve)
    {
        subjectsToObserve.add(binaryElement);
        subjectsToObserve.add(fileNameElement);
    }

    public void doFillXMLElement(LNElement lnElement)
    {
        // Only references that are set are written, each by element id.
        if (binaryElement != null)
        {
            lnElement.setAttribute("binaryElementID", XMLUtil.toString(binaryElement.getElementID()));
        }
        if (fileNameElement != null)
        {
            lnElement.setAttribute("fileNameElementID", XMLUtil.toString(fileNameElement.getElementID()));
        }
    }

    public void initByXMLElement(DOMImportExportHandler ieHandler, LNElement lnElement)
    {
        final UUID eid1 = XMLUtil.getUUIDOrNull(lnElement, "binaryElementID");
        final UUID eid2 = XMLUtil.getUUIDOrNull(lnElement, "fileNameElementID");
        // References are assigned later by the import handler's reference setters. A missing
        // attribute leaves the current value untouched.
        if (eid1 != null)
        {
            ieHandler.addReferenceSetter(eid1, new DOMImportExportHandler.DefaultReferenceSetter()
            {
                @Override
                public void setReference(DOMNode o)
                {
                    binaryElement = (FieldValueElement) o;
                }
            });
        }
        if (eid2 != null)
        {
            ieHandler.addReferenceSetter(eid2, new DOMImportExportHandler.DefaultReferenceSetter()
            {
                @Override
                public void setReference(DOMNode o)
                {
                    fileNameElement = (FieldValueElement) o;
                }
            });
        }
    }

    /**
     * @return the binaryElement
     */
    public FieldValueElement getBinaryElement()
    {
        return binaryElement;
    }

    /**
     * @return the fileNameElement
     */
    public FieldValueElement getFileNameElement()
    {
        return fileNameElement;
    }

    /**
     * Sets {@link #binaryElement} and return true if {@link #binaryElement} changed otherwise false.
     * 
     * @param fieldValue
     *            the binaryElement to set
     */
    public boolean setBinaryElement(FieldValueElement fieldValue)
    {
        // The boolean result lets the operations skip the change notification when the same field
        // is selected again.
        if (!Util.equals(binaryElement, fieldValue))
        {
            binaryElement = fieldValue;
            return true;
        }
        return false;
    }

    /**
     * Sets {@link #fileNameElement} and return true if {@link #fileNameElement} changed otherwise false.
     * 
     * @param fieldValueForFileName
     *            the fileNameElement to set
     */
    public boolean setFileNameElement(FieldValueElement fieldValueForFileName)
    {
        if (!Util.equals(fileNameElement, fieldValueForFileName))
        {
            fileNameElement = fieldValueForFileName;
            return true;
        }
        return false;
    }
    
    
    
    /**
     * Edit operation for BINARY_ELEMENT. It returns the key only when the reference changed, and
     * an empty list otherwise.
     */
    private static class BinaryElementOperation
    extends AbstractDOMEditController.AbstractEditControllerOperation<BinaryFileContainerHolder, FieldValueElement>
    {
        @Override
        protected List<String> setValue(DOMUIContext uiStateContext, BinaryFileContainerHolder context, FieldValueElement value)
        {
            if (context.getBinaryFileElementContainer().setBinaryElement(value))
            {
                context.fireBinarFileElementContainerChanged(uiStateContext);
                return Collections.singletonList(BINARY_ELEMENT);
            }
            return Collections.emptyList();
        }

        @Override
        protected FieldValueElement getValue(DOMUIContext uiStateContext, BinaryFileContainerHolder context)
        {
            // The nested class reads the private field directly instead of using getBinaryElement.
            return context.getBinaryFileElementContainer().binaryElement;
        }
    };

    /**
     * Edit operation for FILE_NAME_ELEMENT, with the same change rule as the binary operation.
     */
    private static class FileNameElementOperation
    extends AbstractDOMEditController.AbstractEditControllerOperation<BinaryFileContainerHolder, FieldValueElement>
    {
        @Override
        protected List<String> setValue(DOMUIContext uiStateContext, BinaryFileContainerHolder context, FieldValueElement value)
        {
            if (context.getBinaryFileElementContainer().setFileNameElement(value))
            {
                context.fireBinarFileElementContainerChanged(uiStateContext);
                return Collections.singletonList(FILE_NAME_ELEMENT);
            }
            return Collections.emptyList();
        }

        @Override
        protected FieldValueElement getValue(DOMUIContext uiStateContext, BinaryFileContainerHolder context)
        {
            return context.getBinaryFileElementContainer().fileNameElement;
        }
    }

}
