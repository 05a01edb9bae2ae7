package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMRootDPSection;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.uniqueidentifier.NamespaceHolder;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.security.SecurityKeys;
import com.calnolio.lisa.security.SecurityPassword;
import com.calnolio.lisa.security.SecurityUtil;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.password.OptionalSecurePassword;
import com.calnolio.lisa.widgets.password.PasswordKeeper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.DataUtils;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.time.point.UTC_MS;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.modeling.IdentifierSpace;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for the root node of a dom.
 *
 * @serial exclude
 */
public abstract class AbstractDOMRootNode
    extends AbstractDOMNode
    implements DOMGUIController, PasswordKeeper<DOMUIContext>, NamespaceHolder {

    private static final long serialVersionUID = 8768088709365835129L;

    public static final String VIEW_CONFIG_SECTION_KEY = DOMExplorerDetailSection.class.getName();

    /** the randomly generated instance ID of the DOM */
    private UUID instanceID;

    // attributes stored in XML
    private final List<DOMLanguage> availableLanguages = new ArrayList<DOMLanguage>();
    private final Set<String> licenseKeys = new HashSet<String>();
    private DOMLanguage selectedLanguage;
    private OptionalSecurePassword viewPassword = new OptionalSecurePassword();
    private final List<DOMLabel> availableLabels = new ArrayList<DOMLabel>();
    private DOMLabel selectedDOMLabel;
    private String shortDescription;

    /** time when the DOM was last updated (UNIX timestamp in milliseconds) */
    private long lastUpdate;

    private String lastUpdateUser;
    private long lastUpdateUserOID;
    private UUID checkSum;

    protected AbstractDOMRootNode() {
        // A new DOM starts with German as its only, selected language and a "label" label whose
        // German text is "Name", so both selections are set from the start.
        this.selectedLanguage = new DOMLanguage("de", Symbol.FLAG_GERMANY, "Deutsch");
        this.availableLanguages.add(this.selectedLanguage);

        this.selectedDOMLabel = new DOMLabel("label");
        this.selectedDOMLabel.setLabel(this.selectedLanguage.getID(), "Name");
        this.availableLabels.add(this.selectedDOMLabel);

        this.generateNewRandomInstanceID();
    }

    // CHECKER:ON - nullness

    protected AbstractDOMRootNode(final DOMImportExportHandler importExportHandler, final LNElement xmlElement) {
        super(importExportHandler, xmlElement);

        // Languages and labels must be read before the selection steps below, which look them up
        // by ID and fall back to the first entry.
        this.initFromXMLElement(xmlElement);
        this.initSelectedLanguage(importExportHandler.getDOMExecutionContext());
        this.initSelectedDOMLabel(importExportHandler.getDOMExecutionContext());

        // the instance ID is generated last
        this.generateNewRandomInstanceID();
    }

    // CHECKER:OFF - nullness

    protected void generateNewRandomInstanceID() {
        this.instanceID = DataUtils.createUUID();
    }

    @SuppressWarnings("unchecked")
    public void initNameSpace() {
        for (Iterator<AbstractDOMNode> it = this.getTreeIterator(); it.hasNext();) {
            final AbstractDOMNode node = it.next();

            if (node.usesUniqueIdentifiers()) {
                // Nodes whose owning identifier space is null are skipped rather than registered.
                final IdentifierSpace identifierSpace = node.getOwningIdentifierSpace(node.getParent());

                try {
                    if (identifierSpace != null) {
                        identifierSpace.addElement(node);
                    }
                } catch (final UnsupportedOperationException uoex) {
                    throw passException(uoex);
                }

            }
        }
    }

    // DOMNode interface

    @Override
    public final int getRowFormatID() {
        return Resources.FORMAT_FOLDER_ROOT;
    }

    @Override
    public DOMGUIController getGUIController() {
        return this;
    }

    // DOMGUIController interface

    @Override
    public Object getDataItem(final DOMUIContext domUIContext, final int colIndex) {
        throw new UnsupportedOperationException("");
    }

    @Override
    public DefaultDOMRootDPSection createDOMDPSection(
        final DOMUIContext domUIContext,
        final DOMDPSectionModel domdpSectionModel,
        final boolean isEditable,
        final Mode mode,
        final Options... options) {

        return new DefaultDOMRootDPSection(domUIContext, domdpSectionModel, mode);
    }

    // AbstractDOMNode overridden

    @Override
    public AbstractDOMRootNode getDOMRootNode() {
        return this;
    }

    public List<DOMLanguage> getAvailableLanguages() {
        return Collections.unmodifiableList(this.availableLanguages);
    }

    public Set<String> getLicenseKeys() {
        return Collections.unmodifiableSet(this.licenseKeys);
    }

    public static boolean isLicenseSupported(final Collection<String> licenseKeys, final @NotNull License license) {
        // An empty key set means no restriction: every license is supported. Otherwise a license
        // passes if its serial ID is among the keys or if it carries the TEST_SYSTEM module.
        final boolean simulationLicenseSet = !licenseKeys.isEmpty();

        try {
            final boolean simulationSerIDSupported = !simulationLicenseSet
                || licenseKeys.contains(license.getSerialID().stringValue());

            return simulationSerIDSupported || license.getLicenseModules().contains(LicenseModule.TEST_SYSTEM);
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }
    }

    public boolean isLicenseSupported(final @NotNull License license) {
        return isLicenseSupported(this.licenseKeys, license);
    }

    /**
     * Sets the languages by which this DOM can display language-dependent objects, such as scenarios.
     *
     * @param domUIContext the dom ui context
     * @param languages the languages
     */
    public void setAvailableLanguages(final DOMUIContext domUIContext, final List<DOMLanguage> languages) {
        // Entries of the new list are dropped from the current list first, so the loop below
        // reports as killed only the languages that are going away.
        this.availableLanguages.removeAll(languages);
        for (final DOMLanguage language : this.availableLanguages) {
            this.domLanguageKilled(language.getID());
        }

        try {
            this.availableLanguages.clear();
            this.availableLanguages.addAll(languages);

            // The current selection is kept when it is still offered; otherwise the first language
            // of the new list becomes the selection and is written to the view config.
            if (!languages.contains(this.selectedLanguage)) {
                // An empty list makes iterator().next() throw NoSuchElementException, and that
                // happens after the old languages are already cleared and killed.
                this.setSelectedLanguage(languages.iterator().next(), domUIContext.getAppFrameViewConfig());
            }
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }

        this.nodeChanged(domUIContext);
    }

    /**
     * Gets the language by which this DOM can display language-dependent objects, such as scenarios.
     *
     * @return the selected language
     */
    public final DOMLanguage getSelectedLanguage() {
        return this.selectedLanguage;
    }

    /**
     * Sets the language by which this DOM can display language-dependent objects, such as scenarios.
     *
     * @param language the language
     * @param appFrameViewConfig the app frame view config
     */
    public final void setSelectedLanguage(final DOMLanguage language, final @NotNull AppFrameViewConfig appFrameViewConfig) {
        this.selectedLanguage = language;
        Map<String, Object> sectionProps = appFrameViewConfig.getSectionProperties(VIEW_CONFIG_SECTION_KEY);

        if (sectionProps == null) {
            sectionProps = new HashMap<String, Object>();
            appFrameViewConfig.setSectionProperties(DOMExplorerDetailSection.class.getName(), sectionProps);
        }

        sectionProps.put("selectedLanguage", language.getID());
    }

    /**
     * Sets the language by which this DOM can display language-dependent objects, such as scenarios,
     * without storing it in the view config.
     *
     * @param language the language
     */
    public final void setSelectedLanguageOnly(final DOMLanguage language) {
        this.selectedLanguage = language;
    }

    // labels

    /**
     * Gets a list of all available labels.
     *
     * @return the available labels
     */
    public List<DOMLabel> getAvailableLabels() {
        return Collections.unmodifiableList(this.availableLabels);
    }

    /**
     * Sets a list of all available labels.
     *
     * @param availableLabels the available labels
     */
    public void setAvailableLabels(final List<DOMLabel> availableLabels) {
        // As with languages, only labels absent from the new list are reported through
        // domLabelKilled, and they are reported before the list is replaced.
        this.availableLabels.removeAll(availableLabels);
        for (final DOMLabel label : this.availableLabels) {
            this.domLabelKilled(label.getId());
        }

        try {
            this.availableLabels.clear();
            this.availableLabels.addAll(availableLabels);

            if (!this.availableLabels.contains(this.selectedDOMLabel)) {
                // With no label of id "label" in the new list, the first label of the new list
                // is selected instead.
                this.selectedDOMLabel = this.findLabelByID("label");
                if (this.selectedDOMLabel == null && !this.availableLabels.isEmpty()) {
                    this.selectedDOMLabel = this.availableLabels.get(0);
                }
            }
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }
    }

    /**
     * Gets the selected label by which this DOM can display language-dependent phrases, such as scenario names.
     *
     * @return the selected dom label
     */
    public DOMLabel getSelectedDOMLabel() {
        return this.selectedDOMLabel;
    }

    /**
     * Sets the label by which this DOM can display language-dependent objects, such as scenarios.
     *
     * @param domUICtxt the dom ui context
     * @param domLabel the label
     */
    public void setSelectedDOMLabel(final DOMUIContext domUICtxt, final DOMLabel domLabel) {
        this.selectedDOMLabel = domLabel;

        domUICtxt.getCurrentDOMSection().getSectionPropertiesSharedOverAllDOM().put("selectedLabel", domLabel.getId());
    }

    /**
     * Sets the label by which this DOM can display language-dependent objects, such as scenarios,
     * without storing it in the section properties.
     *
     * @param domLabel the label
     */
    public void setSelectedDOMLabelOnly(final DOMLabel domLabel) {
        this.selectedDOMLabel = domLabel;
    }

    @Override
    @NotNull
    public OptionalSecurePassword getViewPassword() {
        return this.viewPassword;
    }

    @Override
    public void setViewPassword(final DOMUIContext domUIContext, final @Nullable SecurityPassword viewPassword) {
        try {
            // A password equal to the defined one returns early, so re-setting an unchanged value
            // neither replaces it nor marks the node changed.
            if (this.viewPassword.isDefined() && Util.equals(this.viewPassword.getPassword(), viewPassword)) {
                return;
            }

            // A null password, or one that does not match the primary key, is stored as given; a
            // match with the primary key is replaced by a password built from the primary and
            // secondary keys.
            if (viewPassword == null || !viewPassword.matches(SecurityKeys.PRIMARY)) {
                this.viewPassword.setPassword(viewPassword);
            } else {
                this.viewPassword.setPassword(SecurityUtil.createPassword(SecurityKeys.PRIMARY, SecurityKeys.SECONDARY));
            }
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }

        this.nodeChanged(domUIContext);
    }

    /**
     * Gets the description of this dom.
     *
     * @return the description
     */
    public String getShortDescription() {
        return this.shortDescription;
    }

    /**
     * Sets the description of this dom.
     *
     * @param domUIContext the dom ui context
     * @param shortDescription the description
     */
    public void setShortDescription(final DOMUIContext domUIContext, final String shortDescription) {
        try {
            if (Util.equals(this.shortDescription, shortDescription)) {
                return;
            }
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }

        this.shortDescription = shortDescription;
        this.nodeChanged(domUIContext);
    }

    /**
     * The instanceID for the DOMRootNode, generated on construction.
     *
     * @return the instance id
     */
    public final UUID getInstanceID() {
        return this.instanceID;
    }

    /**
     * Adds a label to this domRootNode.
     *
     * @param label the label
     */
    public void addLabel(final DOMLabel label) {
        try {
            if (this.availableLabels.contains(label)) {
                throw new IllegalArgumentException("snh - Label '" + label.getId() + "' already added!");
            }
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }

        this.availableLabels.add(label);
    }

    /* CHECKER:OFF - Incompatible parameter for put */
    /**
     * inits the selected language using the {@link AppFrameViewConfig}.
     *
     * @param appFrameViewConfig the provided {@link AppFrameViewConfig}
     */
    public final void initSelectedLanguageFromAppFrameViewConfig(final AppFrameViewConfig appFrameViewConfig) {
        final Map<String, Object> sectionProps = this.getOrCreateSectionProperties(appFrameViewConfig);

        if (sectionProps.containsKey("selectedLanguage")) {
            // A stored ID that matches no available language gives null here, and the fallback
            // below then selects the first available language.
            this.selectedLanguage = this.findLanguageByID((String) sectionProps.get("selectedLanguage"));
        } else {
            try {
                if (this.selectedLanguage != null) {
                    // With no stored ID, the current language is written to the view config so
                    // that later loads find it.
                    this.setSelectedLanguage(this.selectedLanguage, appFrameViewConfig);
                }
            } catch (final UnsupportedOperationException uoex) {
                throw passException(uoex);
            }
        }

        try {
            if (this.selectedLanguage == null) {
                if (this.availableLanguages.isEmpty()) {
                    throw new IllegalStateException("snh - available languages must not be empty!");
                }

                this.setSelectedLanguage(this.availableLanguages.get(0), appFrameViewConfig);
            } else {
                // nothing to do - we already have a selected language
            }
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }
    }

    /**
     * Inits the selected DOM Label from the specified view config.
     *
     * @param appFrameViewConfig the view config
     */
    public final void initSelectedDOMLabelFromAppFrameViewConfig(final AppFrameViewConfig appFrameViewConfig) {
        final Map<String, Object> sectionPropsModel = getOrCreateSectionProperties(appFrameViewConfig);

        if (sectionPropsModel.containsKey("selectedLabel")) {
            // A stored label ID that is not found gives null, which is then replaced by the label
            // with id "label", if there is one.
            this.selectedDOMLabel = this.findLabelByID((String) sectionPropsModel.get("selectedLabel"));
        }

        try {
            if (this.selectedDOMLabel == null) {
                this.selectedDOMLabel = this.findLabelByID("label");
            }
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }
    }

    // CHECKER:ON - Incompatible parameter for put

    /**
     * Gets all elements of a specific basic type and all of its derived types.
     *
     * @param <T> the result type
     * @param root the root node where the search should be started
     * @param basicType the basic types to filter by
     * @return the all elements
     */
    public <T> List<T> getAllElements(final AbstractDOMNode root, final Class<?>... basicType) {
        final Iterator<AbstractDOMNode> it = IteratorUtil.getTreeIterator(
            IteratorUtil.TreeIteratorType.Depth_First,
            new IteratorTree(root));

        final Iterator<T> filteredIt = new IteratorUtil.TypeFilterIterator<T, AbstractDOMNode>(it) {
            @Override
            public T filter(final AbstractDOMNode obj) {
                // A node is kept if its class equals or derives from any of the given types; with
                // no types given, the result is empty.
                for (final Class<?> basicTypeCtr : basicType) {
                    if (basicTypeCtr.isAssignableFrom(obj.getClass())) {
                        return (T) obj;
                    }
                }

                // Null tells the TypeFilterIterator to skip the node.
                return null;
            }
        };

        final List<T> allElements = new ArrayList<T>();
        try {
            while (filteredIt.hasNext()) {
                allElements.add(filteredIt.next());
            }
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }

        return allElements;
    }

    /**
     * Gets the first direct child whose class is exactly the given node type.
     *
     * @param <T> the generic type
     * @param nodeType the node type
     * @return the child by class type
     */
    @SuppressWarnings("unchecked")
    public <T extends AbstractDOMNode> T getChildByClassType(final Class<T> nodeType) {
        for (final AbstractDOMNode child : this.getChildren()) {
            try {
                // Exact class match, so subclasses of nodeType are not returned; null is returned
                // when no direct child matches.
                if (child.getClass().equals(nodeType)) {
                    return (T)child;
                }
            } catch (final UnsupportedOperationException uoex) {
                throw passException(uoex);
            }

        }

        return null;
    }

    // AbstractDOMNode overridden

    @Override
    protected void doFillXMLElement(final LNElement xmlElement) {
        for (final DOMLanguage language : this.availableLanguages) {
            xmlElement.addChild(language.toXMLElement("Language"));
        }

        try {
            if (!this.licenseKeys.isEmpty()) {
                xmlElement.addChild(DOMLicenseInformation.getXMLElement("LicenseKeys", this.licenseKeys));
            }
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }

        // Assumes a selected language; the constructors always set one or throw.
        xmlElement.setAttribute("selectedLanguage", XMLUtil.toString(this.selectedLanguage.getID()));

        for (final DOMLabel label : this.availableLabels) {
            xmlElement.addChild(label.getXMLElement("Label"));
        }

        try {
            xmlElement.setAttribute("selectedLabel", XMLUtil.toString(this.selectedDOMLabel.getId()));

            xmlElement.addChild(this.viewPassword.getElement("ViewPassword"));
            xmlElement.setAttribute("shortDescription", XMLUtil.toString(this.shortDescription));

            xmlElement.setAttribute("lastUpdate", XMLUtil.toString(this.lastUpdate));

            if (this.lastUpdateUser != null) {
                xmlElement.setAttribute("lastUpdateUser", XMLUtil.toString(this.lastUpdateUser));
            }
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }

        try {
            xmlElement.setAttribute("lastUpdateUserOID", XMLUtil.toString(this.lastUpdateUserOID));

            // checkSum is null until update() runs or the XML provides one, and in that case the
            // attribute is left out.
            if (this.checkSum != null) {
                xmlElement.setAttribute("checkSum", XMLUtil.toString(this.checkSum));
            }
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }
    }

    /**
     * Update the last update and last user field.
     *
     * @param user the one who did the update
     * @param userid the userid of the one who did the update
     */
    public final void update(final String user, final long userid) {
        // Each update stamps the current UTC time in epoch milliseconds and assigns a new random
        // checkSum, so any two updates yield different checksums.
        this.lastUpdate = UTC_MS.now().toEpochMillis();
        this.lastUpdateUser = user;
        this.lastUpdateUserOID = userid;
        // The checkSum is random rather than computed from the content; it only marks that an
        // update happened.
        this.checkSum = DataUtils.createUUID();
    }

    /**
     * Gets the time when the dom root node was last updated.
     *
     * @return the last update
     */
    public long getLastUpdate() {
        return this.lastUpdate;
    }

    /**
     * Gets the name of the user that last updated the dom root node.
     *
     * @return the last update user
     */
    public String getLastUpdateUser() {
        return this.lastUpdateUser;
    }

    /**
     * Gets the oid of the user that last updated the dom root node.
     *
     * @return the last update user oid
     */
    public long getLastUpdateUserOID() {
        return this.lastUpdateUserOID;
    }

    /**
     * Gets the checkSum.
     *
     * @return the checkSum
     */
    public UUID getCheckSum() {
        return this.checkSum;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getOrCreateSectionProperties(final AppFrameViewConfig appFrameViewConfig) {
        Map<String, Object> sectionProps = appFrameViewConfig.getSectionProperties(VIEW_CONFIG_SECTION_KEY);

        if (sectionProps == null) {
            sectionProps = new HashMap<String, Object>();
            appFrameViewConfig.setSectionProperties(VIEW_CONFIG_SECTION_KEY, sectionProps);
        }

        return sectionProps;
    }

    private void initSelectedLanguage(final DOMExecutionContext execContext) {
        try {
            // Only a UIContext carries a view config; without one the existing selection is kept,
            // or the first available language is taken.
            if (execContext instanceof UIContext) {
                this.initSelectedLanguageFromAppFrameViewConfig(((UIContext)execContext).getAppFrameViewConfig());
                return;
            }

            // nothing to do - we're operating in non UI-mode
            if (this.selectedLanguage != null) {
                // nothing to do - we already have a selected language
                return;
            }

            if (this.availableLanguages.isEmpty()) {
                throw new IllegalStateException("snh - available languages must not be empty!");
            }

            this.selectedLanguage = this.availableLanguages.get(0);
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }
    }

    private void initSelectedDOMLabel(final DOMExecutionContext execContext) {
        try {
            // The check here is against DOMUIContext, unlike the UIContext check used for
            // languages.
            if (execContext instanceof DOMUIContext) {
                this.initSelectedDOMLabelFromAppFrameViewConfig(((DOMUIContext)execContext).getAppFrameViewConfig());
                return;
            }

            // nothing more to do
            if (this.selectedDOMLabel == null) {
                this.selectedDOMLabel = this.findLabelByID("label");
            }
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }
    }

    @SuppressWarnings("unchecked")
    private void initFromXMLElement(final LNElement xmlElement) {
        for (final LNElement languageElement : (List<LNElement>) (List) xmlElement.getChildren("Language")) {
            this.availableLanguages.add(new DOMLanguage(languageElement));
        }

        DOMLicenseInformation.initByXMLElement(xmlElement.getChild("LicenseKeys"), this.licenseKeys);

        for (final LNElement labelElement : (List<LNElement>) (List) xmlElement.getChildren("Label")) {
            this.availableLabels.add(new DOMLabel(labelElement));
        }

        final LNElement viewPasswortElement = xmlElement.getChild("ViewPassword");

        try {
            if (viewPasswortElement != null) {
                // The view password keeps the default empty OptionalSecurePassword when the
                // element is missing.
                this.viewPassword = new OptionalSecurePassword(xmlElement.getChild("ViewPassword"));
            }
        } catch (final UnsupportedOperationException uoex) {
            throw passException(uoex);
        }

        this.shortDescription = XMLUtil.getString(xmlElement, "shortDescription");

        this.lastUpdate = XMLUtil.getLong(xmlElement, "lastUpdate");
        // User and checkSum are optional attributes and stay null when absent, which matches how
        // doFillXMLElement writes them.
        this.lastUpdateUser = XMLUtil.getStringOrNull(xmlElement, "lastUpdateUser");
        this.lastUpdateUserOID = XMLUtil.getLong(xmlElement, "lastUpdateUserOID");
        this.checkSum = XMLUtil.getUUIDOrNull(xmlElement, "checkSum");
    }

    /**
     * <b>Warning:</b> this method may return <code>null</code>.
     */
    @Nullable
    private DOMLanguage findLanguageByID(final String id) {
        for (final DOMLanguage language : this.availableLanguages) {
            try {
                if (Util.equals(id, language.getID())) {
                    return language;
                }
            } catch (final UnsupportedOperationException uoex) {
                throw passException(uoex);
            }
        }

        return null;
    }

    /**
     * <b>Warning:</b> this method may return <code>null</code>.
     */
    @Nullable
    private DOMLabel findLabelByID(final String id) {
        for (final DOMLabel label : this.availableLabels) {
            try {
                if (Util.equals(id, label.getId())) {
                    return label;
                }
            } catch (final UnsupportedOperationException uoex) {
                throw passException(uoex);
            }
        }

        return null;
    }

    /**
     * Returns the exception unchanged so that callers can write "throw passException(...)".
     */
    private static UnsupportedOperationException passException(final UnsupportedOperationException uoex) {
        return uoex;
    }
}
