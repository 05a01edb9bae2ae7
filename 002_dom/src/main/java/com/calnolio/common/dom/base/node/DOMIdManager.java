package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.taxonomy.elements.PartnerDimensionElementNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ln.base_binding.ObservableValue;
import ln.base_binding.ValueChangeListener;
import ln.base_binding.object.ObjectProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.modeling.IdentifierSpace;
import ln.modeling.NameableSupport;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Manages the identifier of a DOM node.
 */
public final class DOMIdManager implements Serializable, ValueChangeListener<Text> {

    /**
     * Created lazily by idProperty() and transient, so it is rebuilt on first access after
     * deserialization.
     */
    private transient NameableSupport nameable = null;

    /**
     * Mirrors the value of nameable's ID property through changed(); empty means no own id has
     * been set.
     */
    private String id = "";

    private final AbstractDOMNode node;

    /**
     * Never read or written in the shown code.
     */
    private boolean flag;

    /**
     * @param originalLabel the label (or other string) an object gets enhanced
     * @param id            the current identifier
     * @return whether {@code id} is empty or still derived from {@code originalLabel}
     */
    public static boolean isIdentifierBasedOnOldElementName(final String originalLabel, final String id) {
        // Same special-character pattern as idProperty() and getId(), so the comparison here
        // matches ids those methods produce.
        final String uniqueIdentifier = getEnhancedIdentifier(originalLabel, "[_|\\-|\\.|\\+|\\(|\\)]");
        // True when id is empty, equals the enhanced label, or is the enhanced label plus "_" and
        // digits, e.g. label "A B" gives "A_B", which matches "A_B" and "A_B_2".
        return uniqueIdentifier != null &&
                (Text.safeValueOf(id).isNIL() || Util.equals(uniqueIdentifier, id) || id.matches(Pattern.quote(uniqueIdentifier) + "_\\d*"));
    }

    /**
     * Replaces the "invalid" characters of the given {@code identifier} with '_' so that it
     * can be used as a deterministic id. The identifier is trimmed and cut to 200 characters.
     *
     * @param identifier
     * @param validSpecialChars pattern of the special characters that are kept
     * @return copy of identifier with the "invalid" characters replaced
     */
    @Nullable
    public static String getEnhancedIdentifier(final String identifier, final String validSpecialChars) {
        if (identifier == null) {
            return null;
        }
        // Trimming first means surrounding whitespace never turns into leading or trailing
        // underscores.
        String trimmedString = identifier.trim();

        // Only the first 200 characters are kept, so two long labels sharing those characters give
        // the same identifier.
        if (trimmedString.length() > 200) {
            trimmedString = trimmedString.substring(0, 200);
        }

        final char[] charArray = trimmedString.toCharArray();
        // Output has exactly the trimmed length: every character is replaced one for one, never
        // removed.
        final char[] workingArray = new char[trimmedString.length()];

        for (int i = 0; i < charArray.length; i++) {
            final char ch = charArray[i];
            if (Character.isLetterOrDigit(ch)) {
                workingArray[i] = ch;
            } else if (Pattern.matches(validSpecialChars, Character.toString(ch))) {
                workingArray[i] = ch;
            } else {
                workingArray[i] = '_';
            }

            // A dot is never kept as the first or last character, e.g. ".a." becomes "_a_".
            if ((i == 0 || i == charArray.length - 1) && ch == '.') {
                workingArray[i] = '_';
            }
            // Checks the already written output, so "a..b" gives "a._b" and "a...b" gives "a._.b".
            if (i > 0 && workingArray[i - 1] == '.' && ch == '.') {
                workingArray[i] = '_';
            }
        }
        return new String(workingArray);
    }

    DOMIdManager(final AbstractDOMNode node) {
        this.node = node;
    }

    DOMIdManager(final AbstractDOMNode node, final DOMImportExportHandler handler, final LNElement xmlElement) {
        this.node = node;
        // The id is not set here; loadFromXML only registers finalizers that run once the import
        // completes.
        loadFromXML(handler, xmlElement);
    }

    /**
     * Stores the new ID value.
     */
    @Override
    public void changed(final ObservableValue<Text> observableNameable, final Text oldNameable, final Text newNameable) {
        // Keeps the plain id field in step with every change to the ID property, including the
        // set() calls in this class.
        id = newNameable.stringValue();
    }

    ObjectProperty<Text> idProperty() {
        if (nameable == null) {
            nameable = new NameableSupport();
            // The listener is added before the initial set() so that changed() copies the starting
            // value into id.
            nameable.propID().addChangeListener(this);
            nameable.propID().set(Text.valueOf(
                    isIdDerivedFromReference() ?
                            getEnhancedIdentifier(node.getReferenceHandler().getReferenceName().getGlobalName().stringValue(), "[_|\\-|\\.|\\+|\\(|\\)]") :
                            id
            ));
        }
        return nameable.propID();
    }

    void updateKeyIdentifier(DOMUIContext uiContext, final String keyDefaultIdentifier, final List<String> messages) {
        // ONLY enhance the identifier if the current identifier is still based on the defaultLabel
        if (isIdentifierBasedOnOldElementName(node.toString(), this.id)) {
            // Runs only while the id is empty or still derived from the node label, so an id the
            // user chose is never overwritten.
            final String ev = node.getEnhancedUniqueIdentifier(keyDefaultIdentifier);
            if (!Util.equals(this.id, ev)) {
                messages.addAll(node.getEditController().setValue(uiContext, "keyIdentifier", ev));
            }
        }
    }

    void setUniqueIdentifier(@Nullable final DOMExecutionContext context, final String identifier) {
        // If the node needs a unique id, make sure it is unique
        final String ev = node.getEnhancedUniqueIdentifier(identifier);
        // Skipping an unchanged value avoids a needless property change and nodeChanged
        // notification.
        if (!Util.equals(this.id, ev)) {
            // set the identifierProperty to enforce a valid id
            final Text value = Text.safeValueOf(ev);
            this.idProperty().set(value);
            // Notify that the node has changed
            node.nodeChanged(context);
        }
    }

    /**
     * Check if the id of the Node is set, if the node uses unique identifiers<br>
     * If id is not set a corresponding Error Message is added to {@code messages}
     * @param messages
     */
    void checkIdPresent(final List<Data> messages) {
        // If the node is using its identifier then make sure it is set
        if (node.usesUniqueIdentifiers() && StringUtil.isEmpty(this.id)) {
            messages.add(UIText.DE("Bitte geben Sie eine ID ein!"));
        }
    }

    /**
     * Update the identifierSpaces in this {@code DOMIdManager} and all of its children, according to
     * {@code oldParent} and (newParent).
     * @param uiContext
     * @param oldParent may be {@code null}
     * @param newParent may be {@code null}
     */
    void updateIdentifierSpaces(@Nullable final DOMExecutionContext uiContext, @Nullable final AbstractDOMNode oldParent, @Nullable final AbstractDOMNode newParent) {
        // Withdraw the element from the old and add it to the new namespace
        if (isActiveContext(uiContext)) {
            // Removal from the old space comes first, so a node moved within the same space is
            // still registered afterwards.
            updateIdentifierSpace(node.getOwningIdentifierSpace(oldParent), false);
            updateIdentifierSpace(node.getOwningIdentifierSpace(newParent), true);
        }
    }

    String getId() {
        // Calling the getter recomputes the id from the reference name and stores it through the
        // property, which fills the id field.
        if (isIdDerivedFromReference()) {
            // Without an own ID, derive it from the reference name
            this.idProperty().set(Text.valueOf(getEnhancedIdentifier(node.getReferenceHandler().getReferenceName().getGlobalName().stringValue(), "[_|\\-|\\.|\\+|\\(|\\)]")));
        }
        return this.id;
    }

    private boolean isIdDerivedFromReference() {
        // True only when the node has a reference handler and no own id.
        return !(this.node.getReferenceHandler() == null || !this.id.isEmpty());
    }

    private boolean isPartnerDimensionWithReference(final AbstractDOMNode node) {
        return node instanceof PartnerDimensionElementNode && node.getReferenceHandler() != null;
    }

    private boolean isActiveContext(final DOMExecutionContext uiContext) {
        // A null context counts as active; so do paste operations that run while the listener
        // manager is deactivated.
        return uiContext == null ||
                uiContext.getDOMListenerManager().getActivationState() == DOMListenerManager.ActivationState.ACTIVE ||
                Util.equals(uiContext.getExecutionPropertiesMap().get("currentAction"), DOMImportExportHandler.ImportType.PasteAfterCopy) ||
                Util.equals(uiContext.getExecutionPropertiesMap().get("currentAction"), DOMImportExportHandler.ImportType.PasteAfterCut);
    }

    private void updateIdentifierSpace(@Nullable final IdentifierSpace identifierSpace, final boolean add) {
        if (identifierSpace == null)
            return;
        // Breadth-first walk over this node and the descendants that share its identifier space.
        final List<DOMIdManager> tempNodes = new ArrayList<>();
        tempNodes.add(this);
        while (!tempNodes.isEmpty()) {
            final DOMIdManager current = tempNodes.remove(0);
            if (current.node.usesUniqueIdentifiers()) {
                if (add) {
                    identifierSpace.addElement(current.node);
                } else {
                    identifierSpace.removeElement(current.node);
                }
            }
            // A node with its own identifier space keeps its children there, so the walk does not
            // go deeper at that node.
            if (!hasIdentifierSpace(current.node))
                for (final AbstractDOMNode abstractNode : current.node.getChildren()) {
                    if (abstractNode.isContainedWithinParentNamespace()) {
                        tempNodes.add(abstractNode.getIdManager());
                    }
                }
        }
    }

    private static boolean hasIdentifierSpace(final AbstractDOMNode node) {
        return node.getIdentifierSpace() != null;
    }

    // Import / Export
    void writeToXMLElement(final LNElement xmlElement) {
        xmlElement.setAttribute("id", XMLUtil.toString(this.id));
    }

    private void loadFromXML(final DOMImportExportHandler handler, final LNElement xmlElement) {
        // Runs after import so that uniqueness is checked against the nodes that were imported
        // with it.
        handler.addImportFinalizer((importType, importedNodes) -> idProperty().set(Text.valueOf(node.getEnhancedUniqueIdentifier(XMLUtil.getString(xmlElement, "id"))))); // sets the id given here
        if (node.usesUniqueIdentifiers()) {
            handler.addImportFinalizer((importType, importedNodes) -> {
                // Only file imports register the node here; pasted nodes go through
                // updateIdentifierSpaces instead.
                if (importType == DOMImportExportHandler.ImportType.File) {
                    final IdentifierSpace identifierSpace = node.getOwningIdentifierSpace(node.getParent());
                    if (identifierSpace != null)
                        identifierSpace.addElement(node);
                }
            });
        }

        // For partner dimensions, we want to read the old reference to possibly display the name in the ID
        if (node instanceof PartnerDimensionElementNode) {
            handler.addImportFinalizer((importType, importedNodes) -> {
                // Writes the field directly, bypassing the ID property and its listeners; the raw
                // reference name is used, not the enhanced one.
                if (isPartnerDimensionWithReference(node) && id.isEmpty())
                    id = node.getReferenceHandler().getReferenceName().getGlobalName().stringValue();
            });
        }
    }
}
