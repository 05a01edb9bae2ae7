/*
 * Models a hierarchy built from an ordered list of attribute elements, held by reference. Loading
 * XML fills the list through reference setters. getASSLHierarchy exports it as a hierarchy
 * descriptor, validateNode checks it, and doFillXMLElement writes it back by element ID. As a
 * listener on its attributes, it marks itself changed when one of them changes and drops an
 * attribute from the list when that node is deleted. The nested edit controller exposes the list,
 * the all-member name and the enclosing dimension to the detail panel.
 */
package com.calnolio.common.dom.script.elements.datamodel.olap.dimension;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.sections.datamodel.AttributeHierarchyElementDPSection;
import com.calnolio.lisa.olap.xmla.assl.ASSLAttribute;
import com.calnolio.lisa.olap.xmla.assl.ASSLHierarchy;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class AttributeHierarchyElement extends AbstractDimensionMember implements DOMNodeListener
{
    /**
     * Ordered attribute references; position 0 is the top level, which validateNode exempts from
     * the aggregatable rule.
     */
    private final List<AttributeElement> attributes = new ArrayList<AttributeElement>();
    /**
     * Stored as entered; readers go through trimToNull, so a blank value means no all-member name.
     */
    private String allMemberName;
    /**
     * Created lazily by getEditController and reused afterwards.
     */
    private DOMEditController editController;

    public AttributeHierarchyElement()
    {
    }

    public AttributeHierarchyElement(DOMImportExportHandler handler, LNElement element)
    {
        super(handler, element);

        loadFromXML(handler, element);
    }

    @NotNull
    @Override
    public Data getTypeName()
    {
        return UIText.DE("Attributhierarchie");
    }

    @Override
    public int getRowFormatID()
    {
        // format depends on the activation state of the enclosing dimension
        return getDimensionElement().isActivated() ? Resources.FORMAT_CONTENT_BLUE
                                                   : Resources.FORMAT_CONTENT_GRAY;
    }

    public String getAllMemberName()
    {
        return StringUtil.trimToNull(allMemberName);
    }

    /**
     * Compares the raw string, so a change in whitespace alone still fires nodeChanged even though
     * getAllMemberName returns the same value.
     */
    public void setAllMemberName(DOMUIContext context, String allMemberName)
    {
        if (Util.equals(this.allMemberName, allMemberName))
            return;

        this.allMemberName = allMemberName;

        nodeChanged(context);
    }

    public List<AttributeElement> getAttributesList()
    {
        return Collections.unmodifiableList(attributes);
    }

    /**
     * Looks up each attribute in the map by its toString name and keeps list order; a name missing
     * from the map adds a null entry. The hierarchy is named after this node and carries the
     * trimmed all-member name.
     */
    public ASSLHierarchy getASSLHierarchy(Map<String, ASSLAttribute> asslAttributes)
    {
        List<ASSLAttribute> hierarchyAttributes = new ArrayList<ASSLAttribute>(attributes.size());
        for (AttributeElement oneAtt : attributes)
        {
            hierarchyAttributes.add(asslAttributes.get(oneAtt.toString()));
        }
        return new ASSLHierarchy(toString(), StringUtil.trimToNull(allMemberName), hierarchyAttributes);
    }

    @Override
    public void validateNode(List<Data> errors)
    {
        // Builds two comma-separated name lists in one pass. Example: attributes Year, Month and
        // Day, with Year and Month not aggregatable and Day disabled, give "Month" for the
        // aggregatable error and "Day" for the disabled one; Year is exempt because it is the
        // first level.
        List<AttributeElement> joinedAttributes = getAttributesList();

        StringBuilder disabledAttrs = new StringBuilder();
        StringBuilder nonAggregatableAttrs = new StringBuilder();
        for (int i = 0; i < joinedAttributes.size(); ++i)
        {
            AttributeElement oneAttr = joinedAttributes.get(i);
            if (i > 0 && !oneAttr.isAggregatable())
            {
                if (!nonAggregatableAttrs.toString().isEmpty())
                    nonAggregatableAttrs.append(", ");
                nonAggregatableAttrs.append(oneAttr.toString());
            }
            if (!oneAttr.attributeHierarchyEnabled())
            {
                if (!disabledAttrs.toString().isEmpty())
                    disabledAttrs.append(", ");
                disabledAttrs.append(oneAttr.toString());
            }
        }

        // A non-empty list adds a single error that names every offending attribute.
        if (!nonAggregatableAttrs.toString().isEmpty())
            errors.add(UIText.textDE("Attribute unterhalb der ersten Ebene müssen aggregierbar sein: %1")
                       .param("%1", Text.safeValueOf(nonAggregatableAttrs.toString()))
                       .build());

        if (!disabledAttrs.toString().isEmpty())
            errors.add(UIText.textDE("Alle Attribute einer Hierarchie müssen aktiviert sein: %1")
                       .param("%1", Text.safeValueOf(disabledAttrs.toString()))
                       .build());
    }

    @Override
    public DOMEditController getEditController()
    {
        if (editController == null)
            editController = new AttributeHierarchyEditController(this);
        return editController;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model,
                                           boolean tabbed, DOMGUIController.Mode guiMode,
                                           DOMGUIController.Options... options)
    {
        return new AttributeHierarchyElementDPSection(context, model, guiMode);
    }

    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent)
    {
        // Removes a deleted attribute from the list without calling nodeChanged; other killed
        // nodes are ignored.
        if (killedNode instanceof AttributeElement)
        {
            AttributeElement tCol = (AttributeElement) killedNode;
            attributes.remove(tCol);
        }
    }

    @Override
    public void subjectChanged(DOMExecutionContext context, Subject subject)
    {
        // Any change to a registered attribute counts as a change of this hierarchy.
        if (subject instanceof AttributeElement)
            nodeChanged(context);
    }

    @Override
    public void register(Set<Subject> subjects)
    {
        // Adds each currently referenced attribute to the set of subjects this listener watches.
        for (AttributeElement att : attributes)
            subjects.add(att);
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion()
    {
        return DOMVersion.V8_1;
    }

    @Override
    protected Symbol doGetSymbol()
    {
        return Symbol.ATTRIBUTE_HIERARCHY;
    }

    @Override
    protected void doFillXMLElement(LNElement element)
    {
        // Writes the all-member name only when it is non-blank, and writes each attribute only as
        // its element ID; loadFromXML reads both back.
        if (getAllMemberName() != null)
            element.setAttribute("allMemberName", getAllMemberName());

        for (AttributeElement atribute : attributes)
        {
            if (atribute != null)
            {
                LNElement attributeNode = new LNElement("Attribute");
                attributeNode.setAttribute("attributeID", XMLUtil.toString(atribute.getElementID()));
                element.addChild(attributeNode);
            }
        }
    }

    private void loadFromXML(DOMImportExportHandler importExport, LNElement element)
    {
        // Attributes are not resolved here. Each attributeID registers a reference setter that
        // appends the node once the handler resolves it, so the list stays empty until then.
        // Entries without an ID are skipped.
        allMemberName = XMLUtil.getStringOrNull(element, "allMemberName");

        for (LNElement att : (List<LNElement>) (List) element.getChildren("Attribute"))
        {
            final UUID attributeColumnID = XMLUtil.getUUIDOrNull(att, "attributeID");
            if (attributeColumnID == null)
                continue;
            importExport.addReferenceSetter(attributeColumnID,
                                            new DOMImportExportHandler.DefaultReferenceSetter()
                                            {
                                                @Override
                                                public void setReference(DOMNode referencedNode)
                                                {
                                                    attributes.add((AttributeElement) referencedNode);
                                                }
                                            });
        }
    }

    /**
     * Maps the detail panel's property names to this hierarchy's state; ATTRIBUTE_LIST is treated
     * as forced in addition to the superclass's forced properties.
     */
    public static class AttributeHierarchyEditController extends AbstractDOMLeafEditController<AttributeHierarchyElement>
    {
        public static final String ATTRIBUTE_LIST = "attributeList";
        public static final String ALL_MEMBER_NAME = "allMemberName";
        public static final String DIMENSION = "dimension";

        private AttributeHierarchyEditController(AttributeHierarchyElement node)
        {
            super(node);
        }

        @Override
        protected Object doGetValue(DOMUIContext context, AttributeHierarchyElement node, String propName)
        {
            // Returns the live list, not the read-only view, so the panel can edit it in place.
            if (Util.equals(propName, ATTRIBUTE_LIST))
                return node.attributes;
            if (Util.equals(propName, ALL_MEMBER_NAME))
                return node.getAllMemberName();
            if (Util.equals(propName, DIMENSION))
                return node.getDimensionElement();
            return null;
        }

        @Override
        protected List<String> doSetValue(DOMUIContext context, AttributeHierarchyElement node, String propName, Object value)
        {
            // The all-member name goes through its setter. For ATTRIBUTE_LIST the value is not
            // applied and only nodeChanged is fired. Every path, including unknown names, returns
            // the property name as the single changed property.
            if (Util.equals(propName, ALL_MEMBER_NAME))
                node.setAllMemberName(context, (String) value);

            if (Util.equals(propName, ATTRIBUTE_LIST))
            {
                node.nodeChanged(context);
                return Collections.singletonList(propName);
            }
            return Arrays.asList(propName);
        }

        @Override
        public boolean doIsForcedProperty(String propName)
        {
            return Util.equals(propName, ATTRIBUTE_LIST) || super.doIsForcedProperty(propName);
        }
    }
}
