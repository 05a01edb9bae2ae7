/*
 * Field container for sum fields. Its relevant nodes are the siblings that come before the concept
 * element, passed through filterNonSumConcepts. When sub-sum is on, that list stops at the nearest
 * earlier sum sibling with the same data type. The aggregation it reports is always PLUS, whatever
 * value is stored. The sub-sum flag is read and written through "keySubSum" and the XML attribute
 * isSubSum.
 */
package com.calnolio.common.dom.taxonomy.elements.container;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.Selectable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/** Field container for sum fields. */
public class SumContainer extends DefaultFieldContainer implements CalculatedContainer {

    private static final long serialVersionUID = 484546529580619977L;

    /** If true, the relevant nodes end at the nearest preceding sum element with the same data type. */
    private Boolean subSum = false;

    /** Default field container. */
    public SumContainer(ConceptElement conceptElement) {
        super(conceptElement);
    }

    /** Field container for sum fields (from XML import). */
    public SumContainer(ConceptElement conceptElement, DOMImportExportHandler importHandler, LNElement xml) {
        super(conceptElement, importHandler, xml);
        // A missing isSubSum attribute is read as false.
        readXml(xml);
    }


    @Override
    public Object getValue(String modelKey) {
        if (modelKey.equals("keySubSum")) {
            return this.subSum;
        } else {
            return super.getValue(modelKey);
        }
    }

    @Override
    public List<String> setValue(DOMUIContext context, String modelKey, Object value) {
        if (modelKey.equals("keySubSum")) {
            return setSubSum(context, (Boolean) value);
        } else {
            return super.setValue(context, modelKey, value);
        }
    }

    @Override
    public Iterator<AbstractDOMNode> getRelevantNodes() {
        AbstractDOMNode parent = getConceptElement().getParent();
        // A concept without a parent has no siblings to sum.
        if (parent == null) {
            return IteratorUtil.getEmptyIterator();
        }
        List<AbstractDOMNode> siblings = parent.getChildren();
        int index = siblings.indexOf(getConceptElement());
        int firstRelevantIndex = 0;
        List<AbstractDOMNode> result = new ArrayList<>();
        // stop is the loop condition: the loop walks backwards from the sibling just before this
        // element down to index 0. For siblings [a, S, b, c, this], where S is a sum of the same
        // type and subSum is on, it visits c and b, then S ends the walk, giving [c, b]; with
        // subSum off it gives [c, b, S, a]. A first child, or an element not found (index -1),
        // yields nothing.
        boolean stop = index - 1 >= firstRelevantIndex;
        for (int i = index - 1; stop; i--) {
            AbstractDOMNode currentNode = siblings.get(i);
            if (subSum != null && subSum && isSummable(currentNode)) {
                stop = false;
            } else {
                result.add(currentNode);
                stop = i - 1 >= firstRelevantIndex;
            }
        }
        // The list is in reverse sibling order before it is filtered.
        return filterNonSumConcepts(result.iterator());
    }

    @Override
    @Nullable
    public <T extends Enum & Selectable> T getSelectable(String modelKey) {

        if (PropertyEnum.AGGREGATION.getModelKey().equals(modelKey)) {
            // Aggregation is always PLUS for sums; every other key is answered by the superclass.
            return (T) AggregationType.PLUS;
        }

        return super.getSelectable(modelKey);
    }

    private boolean isSummable(AbstractDOMNode node) {
        if (node instanceof ConceptElement) {
            ConceptElement element = (ConceptElement) node;
            // A node counts as a sum boundary only if it is a concept element whose field type is
            // a sum and whose data type equals this container's.
            return element.getFieldType().isSum() && Util.equals(getDataType(), element.getDataType());
        }
        return false;
    }

    private List<String> setSubSum(DOMUIContext context, Boolean subSum) {
        // An unchanged value fires no event and reports no keys.
        if (Util.equals(this.subSum, subSum)) {
            return Collections.emptyList();
        }
        this.subSum = subSum;
        fireNodeChanged(context);
        return Arrays.asList("keySubSum");
    }

    @Override
    public void fillXMLElement(LNElement element) {
        super.fillXMLElement(element);
        if (this.subSum != null) {
            // A null flag is omitted here, so after re-import it becomes false.
            element.setAttribute("isSubSum", XMLUtil.toString(this.subSum.booleanValue()));
        }
    }

    private void readXml(LNElement xml) {
        this.subSum = XMLUtil.getBoolean(xml, "isSubSum", false);
    }
}
