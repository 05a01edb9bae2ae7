/*
 * Wraps an LNGradientConfig as a stylesheet DOM node so a gradient can be edited, listened to and
 * saved like other paint resources. Painting, direction, segments and XML output are all handed to
 * the config. The node's own job is to keep that config in step with the node tree: listener
 * callbacks and deletions drop the config's cached paint builder and then report the node as
 * changed. Edits arrive through the nested edit controller, which maps the two property keys to
 * operations that call applyDirection or applyElements.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.gradient;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PaintAdaption;
import com.calnolio.common.dom.stylesheet.sections.resources.gradient.GradientConfigElementDPSection;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.PaintBuilder;

import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class GradientConfigElement extends AbstractDOMNode implements DOMGUIController, PaintConfigElement, DOMNodeListener {
    /**
     * The label and symbol given here are the same ones that getTypeName and getSymbol return.
     */
    public static final DOMUserActions.NewNodeConfiguration<GradientConfigElement> NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(GradientConfigElement.class, (Data) UIText.DE("Farbverlauf"), Symbol.COLOR_GRADIENT_16);
    private LNGradientConfig gradientConfig;
    /**
     * Created once per node and handed out by getEditController, so every caller edits through the
     * same controller.
     */
    private final GradientConfigEditController editController = new GradientConfigEditController(this);

    /**
     * A new node starts from a default config, which has direction LEFT_TO_RIGHT and no segments.
     */
    public GradientConfigElement() {
        gradientConfig = new LNGradientConfig();
    }

    /**
     * The superclass reads its part of the element first; the gradient config is then rebuilt from
     * the same element.
     */
    public GradientConfigElement(DOMImportExportHandler imp, LNElement element) {
        super(imp, element);
        loadConfig(imp, element);
    }

    public DOMGUIController getGUIController() {
        return this;
    }

    public DOMEditController getEditController() {
        return this.editController;
    }

    public PaintBuilder getPaintBuilder() {
        return gradientConfig.getPaintBuilder();
    }

    public PaintAdaption getEmptyAdaption() {
        return gradientConfig.getEmptyAdaption();
    }

    @NotNull
    public Data getTypeName() {
        return (Data) UIText.DE("Farbverlauf");
    }

    @NotNull
    public Symbol getSymbol() {
        return Symbol.COLOR_GRADIENT_16;
    }

    /**
     * Every row maps to this node itself, whatever row is asked for.
     */
    public Object getDataItem(DOMUIContext context, int row) {
        return this;
    }

    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel target, boolean tabbed, DOMGUIController.Mode editMode, DOMGUIController.Options... options) {
        return new GradientConfigElementDPSection(context, target, editMode, options);
    }

    public int getRowFormatID() {
        return Resources.FORMAT_CONTENT_BLACK;
    }

    public LNGradientConfig.GradientDirection getDirection() {
        return gradientConfig.getDirection();
    }

    public List<GradientConfigContainer> getGradientElements() {
        return gradientConfig.getGradientElements();
    }

    /**
     * The config clears its paint builder and passes the deleted node to each segment's colors
     * before the change is reported.
     */
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode deletedNode, AbstractDOMNode parent) {
        gradientConfig.handleNodeKilled(deletedNode);
        nodeChanged(context);
    }

    /**
     * A change in any registered subject drops the cached paint builder, so the next
     * getPaintBuilder call rebuilds it from the current state.
     */
    public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
        gradientConfig.invalidate();
        nodeChanged(context);
    }

    /**
     * Registers the colors of every segment as subjects; subjectChanged is the callback they lead
     * to.
     */
    public void register(Set<DOMNodeListener.Subject> todo) {
        gradientConfig.registerListeners(todo);
    }

    protected void doFillXMLElement(LNElement out) {
        gradientConfig.doFillXMLElement(out);
    }

    protected void doKill(DOMExecutionContext context) {
    }

    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V2013_2;
    }

    private void loadConfig(DOMImportExportHandler imp, LNElement element) {
        gradientConfig = new LNGradientConfig(imp, element);
    }

    /**
     * The config returns the changed key only when the direction differs. An unchanged direction
     * therefore causes no node change and returns an empty list.
     */
    private List<String> applyDirection(DOMUIContext context, LNGradientConfig.GradientDirection direction) {
        List<String> propertyKeys = gradientConfig.setDirection(direction);
        if (propertyKeys.size() > 0) {
            nodeChanged(context);
        }
        return propertyKeys;
    }

    /**
     * Reports the change before the new list is stored. The config always returns the elements
     * key, so this path notifies even when the same list is passed in.
     */
    private List<String> applyElements(DOMUIContext context, List<GradientConfigContainer> elements) {
        nodeChanged(context);
        return gradientConfig.setGradientElements(elements);
    }

    /**
     * Leaf controller that binds keyGradientDirection to GradientDirectionOperation and
     * keyGradientElements to GradientElementsOperation; the two constants hold the same keys as
     * the literals passed to the registrations.
     */
    public static class GradientConfigEditController extends AbstractDOMLeafEditController<GradientConfigElement> {
        private static final String directionKey = "keyGradientDirection";
        private static final String elementsKey = "keyGradientElements";

        protected GradientConfigEditController(GradientConfigElement node) {
            super(node);
            this.registerEditControllerOperation("keyGradientDirection", new GradientDirectionOperation());
            this.registerEditControllerOperation("keyGradientElements", new GradientElementsOperation());
        }
    }

    /**
     * Reads and writes the gradient direction; it never reports a property as forced.
     */
    private static class GradientDirectionOperation implements AbstractDOMEditController.EditControllerOperation<GradientConfigElement, LNGradientConfig.GradientDirection> {
        private GradientDirectionOperation() {
        }

        public boolean isForcedProperty(GradientConfigElement node, String propertyKey) {
            return false;
        }

        public List<String> setValue(DOMUIContext context, String propertyKey, GradientConfigElement node, LNGradientConfig.GradientDirection value) {
            return node.applyDirection(context, value);
        }

        public LNGradientConfig.GradientDirection getValue(DOMUIContext context, String propertyKey, GradientConfigElement node) {
            return node.getDirection();
        }
    }

    /**
     * Reads and writes the segment list as a whole; unlike the direction operation, it reports
     * every property key as forced.
     */
    private static class GradientElementsOperation implements AbstractDOMEditController.EditControllerOperation<GradientConfigElement, List<GradientConfigContainer>> {
        private GradientElementsOperation() {
        }

        public boolean isForcedProperty(GradientConfigElement node, String propertyKey) {
            return true;
        }

        public List<String> setValue(DOMUIContext context, String propertyKey, GradientConfigElement node, List<GradientConfigContainer> value) {
            return node.applyElements(context, value);
        }

        public List<GradientConfigContainer> getValue(DOMUIContext context, String propertyKey, GradientConfigElement node) {
            return node.getGradientElements();
        }
    }
}
