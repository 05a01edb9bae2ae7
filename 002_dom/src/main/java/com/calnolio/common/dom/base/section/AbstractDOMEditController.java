package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMLabel;
import com.calnolio.common.dom.base.node.DOMLanguage;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.useraction.UserActionList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract {@link AbstractDOMEditController} that is more specific than the {@link DOMEditController}.
 *
 * The controller introduces its own concept of 'operations'. These operations encapsulate the logic for setting or
 * getting the respective property values (e.g. some kind of setter or getter function object). The operations are
 * registered per property and are identified by the key of the property (i.e. the ctlr-property key for the
 * respective property).
 * 
 * During construction of the controller operations for the following base properties are registered:
 * <ul>
 * <li>Element name</li>
 * <li>Attribute map</li>
 * <li>Element ID</li>
 * <li>Element type</li>
 * <li>Description</li>
 * <li>Documentation</li>
 * <li>Available languages</li>
 * <li>Available labels</li>
 * </ul>
 *
 * The actual operations are all defined in inner classes and are registered during construction of this
 * controller.<br>
 * If specific ctlr implementations find required, they can also override the registration of those operations by means
 * of calling the method {@link #registerOverridingEditControllerOperation(String, EditControllerOperation)}.<br>
 *
 * <h1>Deprecation Note</h1> Keys without a registered operation are handled by the deprecated
 * {@code doGetValue}, {@code doSetValue} and {@code doIsForcedProperty} methods.
 * 
 * @param <T>
 *            the type of {@link AbstractDOMNode} this ctlr operates on
 */
public abstract class AbstractDOMEditController<T extends AbstractDOMNode> implements DOMEditController {

    /**
     * Key for the value 'available languages' whose value is of type List<>.
     * 
     */
    public static final String AVAILABLE_LANGUAGES = "keyAvailableLanguages";

    /**
     * Key for the attribute map.
     * 
     */
    public static final String ATTRIBUTE_MAP = "keyAttributeMap";

    /**
     * Key for the sum attribute map.
     * 
     */
    public static final String SUM_ATTRIBUTE_MAP = "keySumAttributeMap";

    /**
     * Key for the sum element name.
     * 
     */
    public static final String SUM_ELEMENT_NAME = "keySumElementName";

    /**
     * Key for the list of 'available' {@link DOMLabel DOMLabels} for a domroot.
     * 
     */
    public static final String AVAILABLE_LABELS = "keyAvailableLabels";

    /**
     * Key for the description.
     * 
     */
    public static final String DESCRIPTION = "keyDescription";

    /**
     * Key for the documentations.
     * 
     */
    public static final String DOCUMENTATION = "keyDocumentation";

    /**
     * Key for the element identifier.
     * 
     */
    public static final String ELEMENT_ID = "keyIdentifier";

    /**
     * Key for the element name. The value depends on the current language.
     * 
     */
    public static final String ELEMENT_NAME = "keyElementName";

    /**
     * The key for obtaining the current element type.
     * 
     */
    public static final String ELEMENT_TYPE = "keyElementType";

    /**
     * The serial version UUID.
     * 
     */
    private static final long serialVersionUID = 3550206650585911405L;

    /**
     * The map of registered ctlr properties. The map's keys correspond to the ctlr-property keys, the values are the
     * operations that operate on respective properties for node {@link T}.
     * 
     */
    private final Map<String, EditControllerOperation> registeredOperations = new HashMap<>();

    /**
     * This 'node' containing this controller. This object will be passed every time this controller does some operations
     * to the related properties.
     * 
     */
    private final T node;

    /**
     * Fallback operation for keys without a registered operation, forwarding to the deprecated
     * {@code doIsForcedProperty}, {@code doSetValue} and {@code doGetValue} methods.
     * 
     */
    private final EditControllerOperation defaultOperation = new EditControllerOperation<T, Object>() {

        // This fallback operation is used for every key without a registration, so unregistered
        // keys behave as the deprecated hooks define them: null on get, an empty list on set, and
        // not forced.
        @Override
        public boolean isForcedProperty(final T node, final String key) {
            return doIsForcedProperty(key);
        }

        @Override
        public List<String> setValue(final DOMUIContext context, final String key, final T node,
                                     final Object value) {
            return doSetValue(context, node, key, value);
        }

        @Override
        public Object getValue(final DOMUIContext context, final String key, final T node) {
            return doGetValue(context, node, key);
        }
    };

    /**
     * Registered basic operations.
     * 
     * @param node
     *            the {@link AbstractDOMNode} that the controller operates on
     *
     * @throws IllegalStateException
     *             if on the same controller some key tries to be overwritten by different operations.
     */
    public AbstractDOMEditController(final T node) {
        // The node must be assigned before registration, because the operations read it through
        // getNode().
        this.node = node;

        // These keys are taken at construction, so a subclass must use
        // registerOverridingEditControllerOperation to replace one of them; registering it again
        // throws.
        registerEditControllerOperation(ELEMENT_NAME, new ElementNameOperation());
        registerEditControllerOperation(ATTRIBUTE_MAP, new AttributeMapOperation());
        registerEditControllerOperation(ELEMENT_ID, IdentifierOperation.INSTANCE);
        registerEditControllerOperation(DESCRIPTION, DescriptionOperation.INSTANCE);
        registerEditControllerOperation(ELEMENT_TYPE, ElementTypeOperation.INSTANCE);
        registerEditControllerOperation(DOCUMENTATION, DocumentationOperation.INSTANCE);
        registerEditControllerOperation(AVAILABLE_LANGUAGES, AvailableLanguagesOperation.INSTANCE);
        registerEditControllerOperation(AVAILABLE_LABELS, AvailableLabelsOperation.INSTANCE);
    }

    /**
     * @param node
     *            the DOMNode to get the edit controller for
     * @param section
     *            the current DOM section's UI context
     *
     * @return a list of user actions that are available for a specific node
     */
    protected abstract UserActionList doGetUserActionList(T node, final DOMExplorerDetailSection section);

    /**
     * @return An unmodifiable set containing the registered keys for this edit controller.
     */
    public Set<String> getOperationMapKeys() {
        return Collections.unmodifiableSet(registeredOperations.keySet());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getValue(final DOMUIContext uiCtx, final String key) {
        // Unregistered keys never yield null here; they fall back to defaultOperation.
        return getEditControllerOperation(key).getValue(uiCtx, key, getNode());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> setValue(final DOMUIContext uiCtx, final String key, final Object value) {
        return getEditControllerOperation(key).setValue(uiCtx, key, getNode(), value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isForcedProperty(final String key) {
        return getEditControllerOperation(key).isForcedProperty(getNode(), key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final UserActionList getUserActionList(final DOMExplorerDetailSection section) {
        return doGetUserActionList(node, section);
    }

    @Override
    public boolean isDetailPerspectiveSupported(String detailPerspectiveKey) {
        return false;
    }

    /**
     * Registers an {@link EditControllerOperation} for a given key into the edit controllers operation registry.
     * 
     * @param key
     *            the key that is registered for the operation
     * @param operation
     *            the 'binding' operation per key
     *
     * @throws IllegalStateException
     *             if the given {@code key} was already registered before for another control operation.
     *
     * @see #registerOverridingEditControllerOperation(String, EditControllerOperation)
     * @see #getEditControllerOperation(String)
     */
    public final void registerEditControllerOperation(final String key, final EditControllerOperation operation) {
        registerEditControllerOperation(Collections.singleton(key), operation);
    }

    /**
     * Registers an {@link EditControllerOperation} for a whole set of given keys into the edit controllers operation
     * registry.
     * 
     * @param keys
     *            the set of keys that are registered for the operation
     * @param operation
     *            the 'binding' operation per key
     *
     * @throws IllegalStateException
     *             if the given {@code key} was already registered before for another control operation.
     *
     * @see #registerOverridingEditControllerOperation(String, EditControllerOperation)
     * @see #getEditControllerOperation(String)
     */
    public final void registerEditControllerOperation(final Collection<String> keys, final EditControllerOperation operation) {
        for (String key : keys) {
            // put runs before the check, so a duplicate key has already replaced the old operation
            // when the exception is thrown. Keys processed earlier in the same call stay
            // registered.
            if (registeredOperations.put(key, operation) != null) {
                throw new IllegalStateException(String.format("Key %s already registered!", key));
            }
        }
    }

    /**
     * Registers an {@link EditControllerOperation} for a given key into the edit controllers operation registry by
     * overriding an already registered olperation.
     * 
     * @param key
     *            the key that is registered for the operation
     * @param operation
     *            the (overriding) 'binding' operation per key
     *
     * @throws IllegalStateException
     *             if the given {@code key} was not already registered before for another control operation and thus
     *             cannot be overridden.
     *
     * @see #registerEditControllerOperation(String, EditControllerOperation)
     * @see #getEditControllerOperation(String)
     */
    public final void registerOverridingEditControllerOperation(final String key, final EditControllerOperation operation) {
        // Overriding is allowed only for keys that already exist, so a misspelled key fails
        // instead of silently adding a new one.
        if (!registeredOperations.containsKey(key)) {
            throw new IllegalStateException(String.format(
                    "Key %s was not registered before and hence cannot be overridden!", key));
        }

        registeredOperations.put(key, operation);
    }

    /**
     * Returns the operation associated with the given {@code key}.
     *
     * @param key
     *            the key for the operation that is looked for.
     *
     * @return the operation affiliated with the given {@code key}, or the default operation if the given {@code key}
     *         was not previously registered
     *
     * @see #registerEditControllerOperation(String, EditControllerOperation)
     * @see #registerOverridingEditControllerOperation(String, EditControllerOperation)
     */
    @NotNull
    protected EditControllerOperation getEditControllerOperation(final String key) {
        EditControllerOperation operation = registeredOperations.get(key);
        // A missing key falls back to the default operation, which keeps the @NotNull contract.
        operation = operation == null ? defaultOperation : operation;

        return operation;
    }

    // functions that are deprecated and given via translation through defaultoperation.

    /**
     * Gets and returns the value of the specified property.
     * 
     * @param context
     *            the current UI context
     * @param node
     *            the node to get the value for
     * @param key
     *            key whose value should be retrieved
     *
     * @return {@code null}
     */
    @Deprecated
    protected Object doGetValue(final DOMUIContext context, final T node, final String key) {
        return null;
    }

    /**
     * Changes the specified property on the specified node and returns all changed properties.
     * 
     * @param context
     *            the current DOM section's UI context
     * @param node
     *            the 'parent' (context) node within which this controller works
     * @param key
     *            key whose value should be set
     * @param value
     *            new value for the specified key
     *
     * @return an empty list
     *
     * @see #registerEditControllerOperation(String, EditControllerOperation)
     * @see #registerOverridingEditControllerOperation(String, EditControllerOperation)
     */
    @Deprecated
    protected List<String> doSetValue(final DOMUIContext context, final T node, final String key, final Object value) {
        return Collections.emptyList();
    }

    /**
     * Returns whether or not the item is a "forced property", that is a property that cannot be toggled once given a
     * value (such as the "element name" property).
     * 
     * @param key
     *            to be checked
     *
     * @return false
     */
    @Deprecated
    protected boolean doIsForcedProperty(final String key) {
        return false;
    }

    // specific methods for default attributes/values on a domnode.

    /**
     * Sets the label for the current language of the current {@link AbstractDOMRootNode} to a new value. First the
     * {@code updateIDFromName(DOMUIContext, String, List)} method of the node is called, which changes the name property
     * if necessary. After that, the new value is stored in the attribute map.
     * 
     * @param context
     *            the UserInterfaceContext
     * @param label
     *            the new label
     *
     * @return all the properties that have been changed
     */
    protected List<String> setElementName(final DOMUIContext context, final String label) {
        final List<String> changedProperties = new ArrayList<>();

        // The identifier is updated from the new name before the label is stored; any properties
        // it changes are collected in the same list.
        getNode().updateIDFromName(context, label, changedProperties);

        final String languageKey;
        // Without a UI context, the language comes from the node's own DOM root instead of the
        // section's current root.
        if (context != null) {
            languageKey = context.getCurrentDOMSection().getCurrentDOMRoot().getSelectedLanguage().getID();
        } else {
            languageKey = node.getDOMRootNode().getSelectedLanguage().getID();
        }

        // Labels are stored per language under attribute "label". For example, language "de" with
        // label "X" writes label → de → X.
        getNode().addAttributeMapValue(context, "label", languageKey, label);
        changedProperties.add(ELEMENT_NAME);

        return changedProperties;
    }

    /**
     * @return the node
     */
    protected final T getNode() {
        return node;
    }

    /**
     * Sets a new attribute map.
     *
     * @param context
     *            the current DOM UI context
     *
     * @param attrMap
     *            the attribute map that shall be assigned to the context node
     *
     * @return all the properties that have been changed
     */
    protected List<String> setAttributeMap(final DOMUIContext context, final Map<String, Map<String, String>> attrMap) {
        final List<String> changedProperties = new ArrayList<>();
        // context, the "label" entry and the current language entry must all be present here;
        // unlike setElementName, this method has no fallback for a null context.
        final String name = attrMap.get("label").get(
                context.getCurrentDOMSection().getCurrentDOMRoot().getSelectedLanguage().getID());
        // set as a rename sets it, so that the controllers that extend setElementName see it too
        changedProperties.addAll(setElementName(context, name));
        getNode().setAttributeMap(context, attrMap);
        changedProperties.add(ATTRIBUTE_MAP);
        return changedProperties;
    }

    /**
     * Retrieves the current name/label of the context {@link AbstractDOMNode} from its underlying attribute map.
     *
     * @param context
     *            the current to be context for resolving language/label values.
     *
     * @return the name string
     */
    private String resolveElementName(final DOMUIContext context) {
        final String languageKey;
        final String labelKey;
        if (context != null) {
            // With a context, language and label come from the section's current root; otherwise
            // from the node's own root.
            final AbstractDOMRootNode currentRoot = context.getCurrentDOMSection().getCurrentDOMRoot();
            languageKey = currentRoot.getSelectedLanguage().getID();
            labelKey = currentRoot.getSelectedDOMLabel().getId();
        } else {
            final AbstractDOMRootNode currentRoot = node.getDOMRootNode();
            languageKey = currentRoot.getSelectedLanguage().getID();
            labelKey = currentRoot.getSelectedDOMLabel().getId();
        }

        return node.getElementName(languageKey, labelKey);
    }

    // General class definitions and implementations.

    /**
     * Encapsulation of a specific {@link DOMEditController} property operation, being some kind of 'function object' to
     * the controller (method).
     * 
     * The operation can be treated just as some a setter and a getter function. But some setters can have
     * side-effects on other properties of the edited node. Therefore, in some implementations, the interested reader
     * might want to dig into the actual setter and getter implementations of specific methods.
     * 
     * Most of the 'setter' functions not only set the value but do some other things, like marking the section as
     * 'dirty' etc. The calling of the callbacks must thus be done by implementations via
     * {@link DOMUIContext#getCurrentDOMSection()}.
     *
     * @param <E>
     *            the type of the value
     * @param <T>
     *            the type of the {@link AbstractDOMNode node} that the controller manages
     */
    public interface EditControllerOperation<T, E> extends Serializable {
        /**
         * Indicator for the type of property, readonly, forced, normal...
         * 
         * @param key
         *            the key to be tested
         * @param node
         *            the {@link AbstractDOMNode node} that the controller manages
         *
         * @return {@code true} iff the property corresponding to the controller-property-{@code key} is forced.
         *
         * @see DOMEditController#isForcedProperty(String)
         */
        boolean isForcedProperty(final T node, final String key);

        /**
         * Changes the value of the specified property on the specified node. Returns all changed properties.
         * 
         * @param context
         *            the current DOM section's UI context
         * @param key
         *            the key of the property that will be updated
         * @param node
         *            the node whose specified property will be changed
         * @param value
         *            the new value
         *
         * @return all changed properties
         */
        List<String> setValue(final DOMUIContext context, final String key, final T node, final E value);

        /**
         * Gets and returns the value of the specified property.
         * 
         * @param context
         *            the current DOM section's UI context
         * @param key
         *            the key of the property to return
         * @param node
         *            the node whose properties will be get value
         *
         * @return the value of the specified property {@link T node}
         */
        E getValue(final DOMUIContext context, final String key, final T node);
    }

    /**
     * Abstract base for operations. This base class normalizes the calls on given objects as well as it provides some
     * default implementation. Subclasses MAY override the defaults.
     * 
     * @param <T>
     *            the type of the {@link AbstractDOMNode node} that the controller manages
     * @param <E>
     *            the type of the value
     */
    public static abstract class AbstractEditControllerOperation<T, E> implements EditControllerOperation<T, E> {
        /**
         * Returns {@code false}. Clients that want to return another behavior MAY reimplement this method and thus
         * override this default implementation.
         * 
         * @param key
         *            the key to be tested
         * @param node
         *            the {@link AbstractDOMNode node} that the controller manages
         *
         * @return the default not-forced behavior
         *
         * @see EditControllerOperation#isForcedProperty(Object, String)
         */
        @Override
        public boolean isForcedProperty(final T node, final String key) {
            return false;
        }

        /**
         * Changes the value of the specified property on the specified node by delegating to the key-less
         * {@code setValue}.
         * 
         * @param context
         *            the current DOM section's UI context
         * @param key
         *            the key of the property that will be updated
         * @param node
         *            the node whose specified property will be changed
         * @param value
         *            the new value
         *
         * @return all the properties that were changed
         */
        @Override
        public final List<String> setValue(final DOMUIContext context, final String key, final T node,
                                           final E value) {
            // The key is dropped here, so subclasses implement only the key-less variants. The
            // operation therefore cannot tell keys apart when it is registered for several of
            // them.
            return setValue(context, node, value);
        }

        /**
         * Gets and returns the value of the specified property by delegating to the key-less {@code getValue}.
         * 
         * @param context
         *            the current DOM section's UI context
         * @param key
         *            the key of the property to return
         * @param node
         *            the node whose properties will be get value
         *
         * @return the value of the specified property
         */
        @Override
        public E getValue(final DOMUIContext context, final String key, final T node) {
            return getValue(context, node);
        }

        /**
         * Changes the value of the specified property on the specified node without needing the key.
         * 
         * @param context
         *            the current DOM section's UI context
         * @param node
         *            the node whose specified property will be changed
         * @param value
         *            the new value
         *
         * @return all the properties that were changed
         */
        // SONAR-IGNORE-START
        protected abstract List<String> setValue(final DOMUIContext context, final T node, final E value);
        // SONAR-IGNORE-END

        /**
         * Gets and returns the value of the specified property.
         * 
         * @param context
         *            the current DOM section's UI context
         * @param node
         *            the node whose properties will be get value
         *
         * @return the value of the specified property
         */
        protected abstract E getValue(final DOMUIContext context, final T node);
    }

    /**
     * Forced property {@link EditControllerOperation edit controller operation}, that does not differ with normal edit
     * controller operation in how accessing the values of the node management, nevertheless, it declares the detected
     * properties as forced.
     * 
     * @param <T>
     *            the type of the {@link AbstractDOMNode node} that the controller manages
     * @param <E>
     *            the type of the value
     */
    public static abstract class AbstractForcedPropertyEditControllerOperation<T, E> extends
            AbstractEditControllerOperation<T, E> {

        /**
         * {@inheritDoc}
         *
         * @return always {@code true}
         */
        @Override
        public final boolean isForcedProperty(final T node, final String key) {
            return true;
        }
    }

    /**
     * Readonly property {@link EditControllerOperation edit controller operation}. Differs with normal edit controller
     * operation in how performing the value set functions. Value set calls get dismissed, value gets will work
     * normally.
     * 
     * @param <T>
     *            the type of the {@link AbstractDOMNode node} that the controller manages
     * @param <E>
     *            the type of the value
     */
    public static abstract class AbstractReadOnlyPropertyEditControllerOperation<T, E> extends
            AbstractEditControllerOperation<T, E> {

        /**
         * Well, does absolutely nothing: dismisses the {@code value} vis-a-vis the given {@code node} and the type
         * {@code T}.
         * 
         * @param context
         *            the current DOM section's UI context
         * @param node
         *            the node whose specified property will be changed
         * @param value
         *            the new value
         *
         * @return {@code Collections.emptyList()}
         */
        @Override
        protected final List<String> setValue(final DOMUIContext context, final T node, final E value) {
            // Writes are discarded and report no changed properties.
            return Collections.emptyList();
        }

        /**
         * Returns always {@code false}.
         * 
         * @param node
         *            the {@link AbstractDOMNode node} that the controller manages
         * @param key
         *            the key to be tested
         *
         * @return {@code false}.
         *
         * @see EditControllerOperation#isForcedProperty(Object, String)
         */
        @Override
        public final boolean isForcedProperty(final T node, final String key) {
            return false;
        }
    }

    /**
     * Operation for the 'element name'.
     * 
     */
    private class ElementNameOperation implements EditControllerOperation<T, String> {

        /**
         * {@inheritDoc}
         */
        @Override
        public List<String> setValue(final DOMUIContext context, final String key, final T node, final String value) {
            // Redirects to controller instance operation.
            return setElementName(context, value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getValue(final DOMUIContext context, final String key, final T node) {
            return resolveElementName(context);
        }

        /**
         * Returns always {@code false}.
         * 
         * @param node
         *            the node to be tested
         * @param key
         *            the key of the property to return
         *
         * @return {@code false}.
         *
         * @see EditControllerOperation#isForcedProperty(Object, String)
         */
        @Override
        public boolean isForcedProperty(final T node, final String key) {
            return false;
        }
    }

    /**
     * 'Attribute map' operation.
     * 
     */
    private class AttributeMapOperation implements EditControllerOperation<T, Map<String, Map<String, String>>> {

        /**
         * {@inheritDoc}
         */
        @Override
        public List<String> setValue(final DOMUIContext context, final String key, final T node,
                                     final Map<String, Map<String, String>> value) {
            return setAttributeMap(context, value);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Map<String, Map<String, String>> getValue(DOMUIContext context, String key, T node) {
            return node.getAttributeMap();
        }

        /**
         * Returns always {@code false}.
         * 
         * @param node
         *            the node to be tested
         * @param key
         *            the key of the property to return
         *
         * @return {@code false}.
         *
         * @see EditControllerOperation#isForcedProperty(Object, String)
         */
        @Override
        public boolean isForcedProperty(T node, String key) {
            return false;
        }
    }

    // specific 'none normal properties' operations. normal ctlr residing in the node.

    /**
     * Operation for the 'identifier'.
     * 
     */
    private static class IdentifierOperation extends AbstractEditControllerOperation<AbstractDOMNode, String> {
        private static final EditControllerOperation INSTANCE = new IdentifierOperation();

        /**
         * {@inheritDoc}
         */
        @Override
        public List<String> setValue(DOMUIContext context, AbstractDOMNode node, String value) {
            node.setIdentifier(context, value);
            return Collections.singletonList(ELEMENT_ID);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getValue(DOMUIContext context, AbstractDOMNode node) {
            return node.getIdentifier();
        }
    }

    /**
     * Operation for the 'TypeName'; the type cannot be changed.
     * 
     */
    private static class ElementTypeOperation extends AbstractEditControllerOperation<AbstractDOMNode, Data> {
        private static final EditControllerOperation INSTANCE = new ElementTypeOperation();

        /**
         * Always fails, since the element type can't be changed.
         *
         * @throws UnsupportedOperationException
         *             always
         */
        @Override
        public List<String> setValue(DOMUIContext context, AbstractDOMNode node, @NotNull Data value) {
            // Setting the element type through the controller always throws.
            throw new UnsupportedOperationException("ElementType can't be changed!");
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Data getValue(DOMUIContext context, AbstractDOMNode node) {
            return node.getTypeName();
        }
    }

    /**
     * Available languages of the current DOM root.
     * 
     */
    private static class AvailableLanguagesOperation extends
            AbstractEditControllerOperation<AbstractDOMNode, List<DOMLanguage>> {
        private static final EditControllerOperation INSTANCE = new AvailableLanguagesOperation();

        /**
         * {@inheritDoc}
         */
        @Override
        public List<String> setValue(DOMUIContext context, AbstractDOMNode node, List<DOMLanguage> value) {
            // Languages and labels are stored on the section's current root, not on the node, so a
            // context is required.
            context.getCurrentDOMSection().getCurrentDOMRoot().setAvailableLanguages(context, value);
            return Collections.singletonList(AVAILABLE_LANGUAGES);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List<DOMLanguage> getValue(DOMUIContext context, AbstractDOMNode node) {
            // A copy is returned, so changes by the caller do not affect the root until they are
            // passed back through setValue.
            return new ArrayList<>(context.getCurrentDOMSection().getCurrentDOMRoot().getAvailableLanguages());
        }
    }

    /**
     * Available labels of the current DOM root.
     * 
     */
    private static class AvailableLabelsOperation extends AbstractEditControllerOperation<AbstractDOMNode, List<DOMLabel>> {
        private static final EditControllerOperation INSTANCE = new AvailableLabelsOperation();

        /**
         * {@inheritDoc}
         */
        @Override
        public List<String> setValue(DOMUIContext context, AbstractDOMNode node, List<DOMLabel> value) {
            context.getCurrentDOMSection().getCurrentDOMRoot().setAvailableLabels(value);
            return Collections.singletonList(AVAILABLE_LABELS);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public List<DOMLabel> getValue(DOMUIContext context, AbstractDOMNode node) {
            return new ArrayList<>(context.getCurrentDOMSection().getCurrentDOMRoot().getAvailableLabels());
        }
    }

    /**
     * 'Description' property.
     * 
     */
    private static class DescriptionOperation extends AbstractEditControllerOperation<AbstractDOMNode, MediaDocument> {
        private static final EditControllerOperation INSTANCE = new DescriptionOperation();

        /**
         * {@inheritDoc}
         */
        @Override
        public List<String> setValue(DOMUIContext context, AbstractDOMNode node, MediaDocument value) {
            node.setDescription(context, value);
            return Collections.singletonList(DESCRIPTION);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public MediaDocument getValue(DOMUIContext context, AbstractDOMNode node) {
            return node.getDescription();
        }
    }

    /**
     * 'Documentation' property.
     * 
     */
    private static class DocumentationOperation extends AbstractEditControllerOperation<AbstractDOMNode, Map<String, String>> {
        private static final EditControllerOperation INSTANCE = new DocumentationOperation();

        /**
         * {@inheritDoc}
         */
        @Override
        public List<String> setValue(DOMUIContext context, AbstractDOMNode node, Map<String, String> value) {
            // The section is marked dirty only when the stored map differs from the new one.
            // Replacing a map with an equal map therefore leaves the section clean, but the key is
            // still reported as changed.
            if (!Util.equals(node.getAttributeMap().put("__documentation__", value), value)) {
                context.getCurrentDOMSection().dataChanged(true);
            }
            return Collections.singletonList(DOCUMENTATION);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Map<String, String> getValue(DOMUIContext context, AbstractDOMNode node) {
            Map<String, String> docMap = node.getAttributeMap().get("__documentation__");
            // On first read, an empty documentation map is created and stored, so callers can fill
            // it in place; this changes the attribute map without marking the section dirty.
            if (docMap == null) {
                docMap = new HashMap<>();
                node.getAttributeMap().put("__documentation__", docMap);
            }
            return docMap;
        }

    }

}
