/*
 * Holds one LNColorConfig and exposes it as a DOM node: the config is created empty, read from an
 * XML element through the import handler, or taken as given, and paint building, validation, XML
 * export, subject registration and node-kill handling are all delegated to it. Edits come in
 * through ColorConfigEditController, which maps each property key to a small operation class. Each
 * operation's setter forwards to the config and passes the list of changed keys to checkResult,
 * which reports a node change only when that list is not empty. As a CircleNode the element
 * exposes its referenced derived color as its single descendant, so CircleDetection can walk
 * chains of derived colors, and checkForCircle tests a candidate reference without keeping it.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.color;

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
import com.calnolio.common.dom.stylesheet.sections.resources.color.ColorConfigElementDPSection;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.circle.CircleDetection;
import com.calnolio.lisa.util.circle.CircleNode;
import com.calnolio.lisa.widgets.PaintBuilder;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link ColorConfigElement} is a DOM node that holds a color configuration
 * ({@link LNColorConfig}) and provides the paint built from it.
 */
public class ColorConfigElement extends AbstractDOMNode implements DOMGUIController, CircleNode, PaintConfigElement, DOMNodeListener {
    
    /**
     * Uses the same label and symbol that getTypeName and getSymbol return, so a newly created
     * node of this class is presented the same way as an existing one.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<ColorConfigElement>(ColorConfigElement.class, UIText.DE("Farbe"), Symbol.COLOR_CONFIG_16);
    
    /**
     * One controller per element, bound to this instance, so every registered operation receives
     * this element as its config argument.
     */
    private final DOMEditController editController = new ColorConfigEditController(this);
    /**
     * The initializer runs before any constructor body, so the no-argument constructor keeps this
     * empty config, while the other two constructors overwrite it.
     */
    private LNColorConfig colorConfig = new LNColorConfig();
	
    public ColorConfigElement() {
    }
	
    public ColorConfigElement(DOMImportExportHandler handler, LNElement elem) {
        // The base node is initialised from the element before the color config reads the same
        // element.
        super(handler, elem);
        
        initColorConfig(handler, elem);
    }

	public ColorConfigElement(LNColorConfig lnColorConfig) {
        // The passed config is stored by reference, so later edits through this element also
        // change the caller's object.
        this.colorConfig = lnColorConfig;
    }
	
	@Override
    public DOMGUIController getGUIController() {
        return this;
    }
    
    @Override
    public DOMEditController getEditController() {
        return editController;
    }
	
	/**
     * There is no underlying data item, just return this element
     */
    @Override
    public Object getDataItem(DOMUIContext context, int column) {
        // Table and detail-panel code read every column directly from this node.
        return this;
    }
    
    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed,
            Mode mode, Options... options) {
        // The tabbed flag is accepted but not passed on to the section.
        return new ColorConfigElementDPSection(context, model, mode, options);
    }
	
	@Override
	@NotNull
	public Data getTypeName() {
		return UIText.DE("Farbe");
	}
	
	@Override
	@NotNull
	public Symbol getSymbol() {
		return Symbol.COLOR_CONFIG_16;
	}
	
	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLUE;
	}
    
	@Override
	public void validateNode(List<Data> errorBag) {
		super.validateNode(errorBag);
		// Base checks run first, then the active type config appends its own messages; for
		// example, a derived color with no referenced element adds exactly one error.
		colorConfig.getConfig().validate(errorBag);
	}
	
	public Iterator<? extends CircleNode> getDescendants() {
		// Only a derived color can point to another node, so every other type ends the circle walk
		// at this element.
		if (colorConfig.getColorType() == LNColorConfig.ColorType.DERIVED_COLOR) {
			ColorConfigElement derivedColor = (ColorConfigElement) colorConfig.
					getConfig().doGet(DerivedColorTypeConfig.KEY_DERIVED_COLOR);
			// Yields at most one descendant; an unset reference gives an empty iterator, just like
			// a non-derived type.
			return derivedColor == null ? IteratorUtil.<CircleNode>getEmptyIterator() : 
					IteratorUtil.<CircleNode>getSingleIterator(derivedColor);
		}
		else {
			return IteratorUtil.getEmptyIterator();
		}
	}
    
    /**
     * Determines whether a derived style has a circle.
     * @param derivedColor The Node from which to determine whether 
     * a circle exists
     * @return The path of CircleNodes if a circle is found, 
     *         an empty list otherwise.
     */
    public List<CircleNode> checkForCircle(ColorConfigElement derivedColor) {
    	// A non-derived type cannot form a circle, so the candidate is ignored and an empty list
    	// is returned.
    	if (colorConfig.getColorType() == LNColorConfig.ColorType.DERIVED_COLOR) {
    		Object oldDerivedColor = colorConfig.getConfig().doGet(
        			DerivedColorTypeConfig.KEY_DERIVED_COLOR);
        	// The candidate is stored only for the duration of detection; the change list returned
        	// by doSet is dropped and nodeChanged is not called, so no edit is reported. Example:
        	// if A already derives from B, calling B.checkForCircle(A) briefly sets B to A, the
        	// walk B to A to B finds a circle, and that path is returned.
        	colorConfig.getConfig().doSet(DerivedColorTypeConfig.KEY_DERIVED_COLOR, derivedColor);
        	CircleDetection cd = new CircleDetection(this);
            boolean detect = cd.detect();
            // Puts the previous reference back before returning, so the config is the same
            // afterwards whatever detection found.
            colorConfig.getConfig().doSet(DerivedColorTypeConfig.KEY_DERIVED_COLOR, oldDerivedColor);
            return detect ? cd.getCirclePath() : Collections.<CircleNode>emptyList();
    	}
    	else {
    		return Collections.<CircleNode>emptyList();
    	}
    }
	
	@Override
	public void configurePostCreation(DOMExecutionContext context) {
		super.configurePostCreation(context);
		
		// The node's string form serves as the color name; an empty name skips the lookup, and a
		// name with no matching standard color leaves the config untouched.
		String colorName = toString();
		if (!StringUtil.isEmpty(colorName)) {
			StandardColor standardColor = findStandardColor(colorName);
			if (standardColor != null) {
				// Uses the same property key that the edit controller registers for standard
				// colors.
				colorConfig.setStandardColor("standardColor", standardColor);
			}
		}
	}
	
	@Override
	public PaintBuilder getPaintBuilder() {
		return colorConfig.getPaintBuilder();
	}
	
	
	@Override
	public PaintAdaption getEmptyAdaption() {
		return colorConfig.getEmptyAdaption();
	}
	
	@Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode oldNode, AbstractDOMNode parent) {
		// Only the old node is passed on; the parent is not used here.
		colorConfig.nodeKilled(oldNode, true);
		// Reports a change whether or not the config actually referred to the killed node.
		nodeChanged(context);
	}
	
	@Override
	public void subjectChanged(DOMExecutionContext context, Subject subject) {
		// Any change of a registered subject is treated as a change of this node.
		nodeChanged(context);
	}
	
	@Override
	public void register(Set<Subject> nodeRegistry) {
		// The config decides which subjects are added, so the subjects this node depends on are
		// tracked from its current settings.
		colorConfig.register(nodeRegistry);
	}

	@Override
	protected void doKill(DOMExecutionContext context) {
		// do nothing
	}
	
	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		// Reports V2013_2 as the oldest version in which this node type is available.
		return DOMVersion.V2013_2;
	}
	
	protected LNColorConfig getColorConfig() {
		// Returns the live config rather than a copy, so the operation classes below change this
		// element directly.
		return colorConfig;
	}
	
	/**
     * Calls nodeChanged if the given result is not empty and returns the result.
     */
    protected List<String> checkResult(List<String> result, DOMUIContext context) {
        // Setters return the keys that actually changed; an empty list means the value was already
        // set, so no change is reported.
        if (!result.isEmpty()) {
            nodeChanged(context);
        }
        return result;
    }
	
	@Nullable
	private StandardColor findStandardColor(final String colorName) {
		// Linear scan over all enum constants; the first name that matches ignoring case wins, and
		// null is returned when nothing matches.
		for (StandardColor standardColor : StandardColor.values()) {
			if (standardColor.getName().equalsIgnoreCase(colorName)) {
				return standardColor;
			}
		}
		
		return null;
	}
	
	@Override
	protected void doFillXMLElement(LNElement xml) {
		// The whole XML form comes from the config; this node adds nothing of its own here.
		colorConfig.doFillXMLElement(xml);
	}
	
	private void initColorConfig(DOMImportExportHandler handler, LNElement elem) {
		// Replaces the empty config from the field initializer with one read from the XML element.
		colorConfig = new LNColorConfig(handler, elem);
	}

    
    /**
     * Edit controller for {@link ColorConfigElement}
     */
    public static class ColorConfigEditController extends AbstractDOMLeafEditController<ColorConfigElement> {
    
        @SuppressWarnings({"unchecked"})
        protected ColorConfigEditController(ColorConfigElement element) {
            super(element);
            
            // Each key here is passed on to the operation, and some operations forward it to the
            // config, so a key must match what LNColorConfig expects.
            registerEditControllerOperation("useTransparency", new UseTransparencyOperation());
            registerEditControllerOperation("transparency", new TransparencyOperation());
            registerEditControllerOperation("transparencyAdaption", new TransparencyAdaptionOperation());
            registerEditControllerOperation("useBrightness", new UseBrightnessOperation());
            registerEditControllerOperation("brightness", new BrightnessOperation());
            
            registerEditControllerOperation("colorType", new ColorTypeOperation());
            registerEditControllerOperation("paintBuilder", new PaintBuilderOperation());
            
            // One shared instance serves all three channel keys; the key argument tells setRGB and
            // getRGB which channel is meant.
            RgbOperation rgbOperation = new RgbOperation();
            registerEditControllerOperation("keyRed", rgbOperation);
            registerEditControllerOperation("keyBlue", rgbOperation);
            registerEditControllerOperation("keyGreen", rgbOperation);
            
            registerEditControllerOperation("standardColor", new StandardColorOperation());
            // Registered under the same constant that getDescendants and checkForCircle read, so
            // an edit here changes what circle detection walks.
            registerEditControllerOperation(DerivedColorTypeConfig.KEY_DERIVED_COLOR, new DerivedColorOperation());
        }

    }
    
    
    private static class UseTransparencyOperation implements AbstractDOMEditController.EditControllerOperation<ColorConfigElement, Boolean> {

        @Override
        public boolean isForcedProperty(ColorConfigElement config, String key) {
            return false;
        }

        @Override
        public List<String> setValue(DOMUIContext context, String key, ColorConfigElement config, Boolean value) {
            // Like every setter below except the paint builder's, the result goes through
            // checkResult so that a real change triggers nodeChanged.
            return config.checkResult(config.getColorConfig().setUseTransparency(value), context);
        }

        @Override
        public Boolean getValue(DOMUIContext context, String key, ColorConfigElement config) {
            return config.getColorConfig().isUseTransparency();
        }
        
    }
    
    private static class TransparencyOperation implements AbstractDOMEditController.EditControllerOperation<ColorConfigElement, PercentageNumber> {

        @Override
        public boolean isForcedProperty(ColorConfigElement config, String key) {
            return false;
        }

        @Override
        public List<String> setValue(DOMUIContext context, String key, ColorConfigElement config, PercentageNumber value) {
            return config.checkResult(config.getColorConfig().setTransparencyAsAlpha(value.intValue()), context);
        }

        @Override
        public PercentageNumber getValue(DOMUIContext context, String key, ColorConfigElement config) {
            // The stored percentage is divided by 100.0 for PercentageNumber, e.g. 40 becomes 0.4;
            // the setter passes value.intValue() unchanged, so the scale going back depends on
            // PercentageNumber and setTransparencyAsAlpha.
            return new PercentageNumber(config.getColorConfig().getTransparencyInPercentage() / 100.0, 0, true);
        }
        
    }
    
    private static class TransparencyAdaptionOperation implements AbstractDOMEditController.EditControllerOperation<ColorConfigElement, PercentageNumber> {

        @Override
        public boolean isForcedProperty(ColorConfigElement config, String key) {
            return false;
        }

        @Override
        public List<String> setValue(DOMUIContext context, String key, ColorConfigElement config, PercentageNumber value) {
            // The key is forwarded so the config can tell which adaption property is meant.
            return config.checkResult(config.getColorConfig().setTransparencyAdaption(key, value.intValue()), context);
        }

        @Override
        public PercentageNumber getValue(DOMUIContext context, String key, ColorConfigElement config) {
            return new PercentageNumber(config.getColorConfig().getTransparencyAdaption(key) / 100.0, 0, true);
        }
        
    }
    
    private static class UseBrightnessOperation implements AbstractDOMEditController.EditControllerOperation<ColorConfigElement, Boolean> {

        @Override
        public boolean isForcedProperty(ColorConfigElement config, String key) {
            return false;
        }

        @Override
        public List<String> setValue(DOMUIContext context, String key, ColorConfigElement config, Boolean value) {
            return config.checkResult(config.getColorConfig().setUseBrightness(value), context);
        }

        @Override
        public Boolean getValue(DOMUIContext context, String key, ColorConfigElement config) {
            return config.getColorConfig().isUseBrightness();
        }
        
    }
    
    private static class BrightnessOperation implements AbstractDOMEditController.EditControllerOperation<ColorConfigElement, PercentageNumber> {

        @Override
        public boolean isForcedProperty(ColorConfigElement config, String key) {
            // The only operation here that reports its property as forced.
            return true;
        }

        @Override
        public List<String> setValue(DOMUIContext context, String key, ColorConfigElement config, PercentageNumber value) {
            return config.checkResult(config.getColorConfig().setBrightness(value.intValue()), context);
        }

        @Override
        public PercentageNumber getValue(DOMUIContext context, String key, ColorConfigElement config) {
            // Same scaling as transparency: a stored brightness of 75 is shown as 0.75.
            return new PercentageNumber(config.getColorConfig().getBrightness() / 100.0, 0, true);
        }
        
    }
    
    private static class ColorTypeOperation implements AbstractDOMEditController.EditControllerOperation<ColorConfigElement, LNColorConfig.ColorType> {

        @Override
        public boolean isForcedProperty(ColorConfigElement config, String key) {
            return false;
        }

        @Override
        public List<String> setValue(DOMUIContext context, String key, ColorConfigElement config, LNColorConfig.ColorType value) {
            // Switching the type can change several properties at once; every changed key comes
            // back in the list.
            return config.checkResult(config.getColorConfig().setColorType(value), context);
        }

        @Override
        public LNColorConfig.ColorType getValue(DOMUIContext context, String key, ColorConfigElement config) {
            return config.getColorConfig().getColorType();
        }
        
    }
    
    private static class RgbOperation implements AbstractDOMEditController.EditControllerOperation<ColorConfigElement, FormattedNumber> {

        @Override
        public boolean isForcedProperty(ColorConfigElement config, String key) {
            return false;
        }

        @Override
        public List<String> setValue(DOMUIContext context, String key, ColorConfigElement config, FormattedNumber value) {
            // The key chooses the channel, and the value is reduced to an int before it is stored.
            return config.checkResult(config.getColorConfig().setRGB(key, value.intValue()), context);
        }

        @Override
        public FormattedNumber getValue(DOMUIContext context, String key, ColorConfigElement config) {
            return config.getColorConfig().getRGB(key);
        }
        
    }
    
    private static class DerivedColorOperation implements AbstractDOMEditController.EditControllerOperation<ColorConfigElement, ColorConfigElement> {

        @Override
        public boolean isForcedProperty(ColorConfigElement config, String key) {
            return false;
        }

        @Override
        public List<String> setValue(DOMUIContext context, String key, ColorConfigElement config, ColorConfigElement value) {
            // The element is stored as given, with no circle check at this point.
            return config.checkResult(config.getColorConfig().setDerivedColor(key, value), context);
        }

        @Override
        public ColorConfigElement getValue(DOMUIContext context, String key, ColorConfigElement config) {
            return config.getColorConfig().getDerivedColor(key);
        }
        
    }
    
    private static class StandardColorOperation implements AbstractDOMEditController.EditControllerOperation<ColorConfigElement, StandardColor> {

        @Override
        public boolean isForcedProperty(ColorConfigElement config, String key) {
            return false;
        }

        @Override
        public List<String> setValue(DOMUIContext context, String key, ColorConfigElement config, StandardColor value) {
            return config.checkResult(config.getColorConfig().setStandardColor(key, value), context);
        }

        @Override
        public StandardColor getValue(DOMUIContext context, String key, ColorConfigElement config) {
            return config.getColorConfig().getStandardColor(key);
        }
        
    }
    
    private static class PaintBuilderOperation implements AbstractDOMEditController.EditControllerOperation<ColorConfigElement, PaintBuilder> {

        @Override
        public boolean isForcedProperty(ColorConfigElement config, String key) {
            return false;
        }

        @Override
        public List<String> setValue(DOMUIContext context, String key, ColorConfigElement config, PaintBuilder value) {
            // The paint builder is read-only here: the value is ignored and an empty list is
            // returned, so nodeChanged is never triggered.
            return Collections.emptyList();
        }

        @Override
        public PaintBuilder getValue(DOMUIContext context, String key, ColorConfigElement config) {
            // Reflects whatever the other properties currently build.
            return config.getColorConfig().getPaintBuilder();
        }
        
    }
	
}
