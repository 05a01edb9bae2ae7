/*
 * A concrete style class node that keeps a public flag, a has-style-properties flag and a
 * style-property container. It saves all three to XML and reads them back. It listens for killed
 * nodes so the container can drop them. Edits arrive through the nested StyleClassEditController,
 * which maps string keys to getters and to the private setters. Each setter returns the keys it
 * changed, or an empty list when the value already matched.
 */
package com.calnolio.common.dom.stylesheet.elements.styleclass;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StylePropertyContainer;
import com.calnolio.common.dom.stylesheet.sections.styleclass.StyleClassConfigDPSection;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class StyleClassElement extends AbstractStyleClassElement implements DOMNodeListener {
    // constants
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION  = new DOMUserActions.NewNodeConfiguration<StyleClassElement>(
            StyleClassElement.class, (Data) UIText.DE("Stilklasse"), Symbol.BULLET_GREY_16);
    // data members
    private final DOMEditController editController = new StyleClassEditController(this);
    /**
     * Backs isPublic; it is false for new nodes and when the XML lacks the isPublic attribute.
     */
    private boolean publicFlag;

    // constructors
    public StyleClassElement() {
        super();
        this.publicFlag = false;
        this.hasStyleProperties = false;
        // A new node gets an empty container, so validate, register and nodeKilled have one to
        // work on before any XML exists.
        this.stylePropertyContainer = new StylePropertyContainer();
    }
    public StyleClassElement(DOMImportExportHandler importExportHandler, LNElement xml) {
        super(importExportHandler,xml);
        // The super constructor reads its part of the element first; loadFromXML then sets both
        // flags and builds a new container from the child element.
        loadFromXML(importExportHandler, xml);
    }

    public DOMEditController getEditController() { return editController; }
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed, Mode mode, Options... optionss) {
        return new StyleClassConfigDPSection(uiContext,model,mode,this,optionss);
    }
    @NotNull
    public Data getTypeName() { return (Data) UIText.DE("Stilklasse"); }
    protected void doFillXMLElement(LNElement xml) {
        xml.setAttribute("isPublic", XMLUtil.toString(this.publicFlag));
        xml.setAttribute("hasStyleProperties", XMLUtil.toString(this.hasStyleProperties));
        // The child is named StylePropertyContainer, the same name loadFromXML looks up when
        // reading.
        xml.addChild(this.stylePropertyContainer.getXMLElement("StylePropertyContainer"));
    }
    public void validateNode(List<Data> errorMessage) {
        // call parent's validate() first
        super.validateNode(errorMessage);
        // then validate our own style property container
        this.stylePropertyContainer.validateNode(errorMessage);
    }
    public void nodeKilled(DOMExecutionContext executionContext, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        // The killed node may be referenced by a style property, so the container is asked to
        // remove it. This node is then marked changed whether or not anything was removed.
        this.stylePropertyContainer.nodeRemoved(killedNode);
        this.nodeChanged(executionContext);
    }
    public void subjectChanged(DOMExecutionContext executionContext, DOMNodeListener.Subject sender) {}
    /**
     * Delegates entirely to the container, so the subjects added to the set are whatever the
     * container adds.
     */
    public void register(Set<DOMNodeListener.Subject> set) { this.stylePropertyContainer.register(set); }
    // others
    public boolean isPublic() { return this.publicFlag; }
    // private methods
    private void loadFromXML(DOMImportExportHandler importExportHandler, LNElement xml) {
        this.publicFlag = XMLUtil.getBoolean(xml, "isPublic", false);
        // Both flags default to false when their attribute is missing.
        this.hasStyleProperties = XMLUtil.getBoolean(xml,"hasStyleProperties", false);
        LNElement stylePropertyXML = xml.getChild("StylePropertyContainer");
        this.stylePropertyContainer = new StylePropertyContainer(importExportHandler, stylePropertyXML);
    }
    private List<String> setPublic(DOMUIContext uiContext, boolean publicFlag) {
        // Only a real change marks the node changed. For example, setting true when the flag is
        // already true returns an empty list and calls nothing.
        if (this.publicFlag != publicFlag) {
            this.publicFlag = publicFlag;
            this.nodeChanged(uiContext);
            return Collections.singletonList("public");
        } else {
            return Collections.emptyList();
        }
    }
    private List<String> setHasStyleProperties(DOMUIContext uiContext, boolean hasStyleProperties) {
        if (this.hasStyleProperties != hasStyleProperties) {
            this.hasStyleProperties = hasStyleProperties;
            this.nodeChanged(uiContext);
            List<String> changes = new ArrayList<String>();
            // Switching off discards the stored properties, so the container key is reported as
            // well; switching on leaves the container as it is. For example, going from true to
            // false returns [stylePropertyContainer, hasStyleProperties].
            if (!hasStyleProperties) {
                this.stylePropertyContainer.clearProperties();
                changes.add("stylePropertyContainer");
            }
            changes.add("hasStyleProperties");
            return changes;
        }
        else
            return Collections.emptyList();
    }

    /**
     * Maps the property keys public, hasStyleProperties and stylePropertyContainer to element
     * reads and writes; any other key throws IllegalArgumentException.
     */
    public static class StyleClassEditController extends AbstractDOMLeafEditController<StyleClassElement> {
        public static final String PUBLIC = "public";
        protected StyleClassEditController(StyleClassElement element) { super(element); }
        @Override
        protected Object doGetValue(DOMUIContext uiContext, StyleClassElement element, String propertyKey) {
            // Each key is tested in its own try block; passThrough returns the same exception, so
            // every catch rethrows the original unchanged.
            try {
                if (propertyKey.equals(PUBLIC)) {
                    return element.isPublic();
                }
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
            try {
                if (propertyKey.equals("hasStyleProperties"))
                    return element.hasStyleProperties();
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
            try {
                if (propertyKey.equals("stylePropertyContainer"))
                    return element.getStylePropertyContainer();
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
            // Reached only when no known key matched; the key is included in the message.
            throw new IllegalArgumentException("snh - unknown property key: " + propertyKey);
        }
        @Override
        protected List<String> doSetValue(DOMUIContext uiContext, StyleClassElement element, String propertyKey, Object value) {
            try {
                // value must be a Boolean; a null value fails when it is unboxed into the setter's
                // boolean parameter.
                if (propertyKey.equals(PUBLIC))
                    return element.setPublic(uiContext, (Boolean) value);
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
            try {
                if (propertyKey.equals("hasStyleProperties"))
                    return element.setHasStyleProperties(uiContext, (Boolean) value);
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
            try {
                // value is ignored for this key; it only marks the node changed and reports the
                // key.
                if (propertyKey.equals("stylePropertyContainer")) {
                    element.nodeChanged(uiContext);
                    return Collections.singletonList("stylePropertyContainer");
                }
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
            throw new IllegalArgumentException("snh - unknown property key");
        }
        @Override
        public boolean doIsForcedProperty(String propertyKey) {
            try {
                // stylePropertyContainer is always forced, in addition to any keys the base
                // controller forces.
                return (propertyKey.equals("stylePropertyContainer")) || super.doIsForcedProperty(propertyKey);
            } catch (IllegalArgumentException e) {
                throw passThrough(e);
            }
        }
        @Override
        protected UserActionList doGetUserActionList(StyleClassElement element, DOMExplorerDetailSection treeSection) {
            final UserActionList theList = new UserActionList();
            theList.add(new DOMUserActions.AsRootUserAction(treeSection, element, false));
            theList.add(new DOMUserActions.OneFolderUpUserAction(treeSection, false));
            // Root and folder-up actions come first, ahead of the base controller's actions.
            theList.addAll(super.doGetUserActionList(element, treeSection));
            return theList;
        }
        /**
         * Returns its argument unchanged, so callers can write throw passThrough(e) and rethrow
         * the original exception.
         */
        private static IllegalArgumentException passThrough(IllegalArgumentException e) { return e; }
    }
}
