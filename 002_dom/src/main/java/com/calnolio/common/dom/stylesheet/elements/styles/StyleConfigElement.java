/*
 * A style node in the stylesheet tree. It holds referenced style-class nodes, the component states
 * the style applies under, and a container of style properties. The node is its own GUI controller
 * and node listener. It subscribes to each referenced style class and to whatever the property
 * container registers, so a change in any of them marks this node changed. The nested edit
 * controller reads and replaces the three properties by key. XML writes class references as UUIDs
 * and states as enum names, and class references are re-linked later through the import handler.
 */
package com.calnolio.common.dom.stylesheet.elements.styles;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StylePropertyContainer;
import com.calnolio.common.dom.stylesheet.sections.styles.StyleConfigDPSection;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class StyleConfigElement extends AbstractDOMNode implements DOMGUIController, DOMNodeListener {
	
	/**
	 * Component states a style can be conditioned on. Constants are saved by name(), so renaming
	 * one makes valueOf in readFromXML throw IllegalArgumentException for older XML.
	 */
	public enum ConditionalValue {
		
		FOCUSED(UIText.DE("Komponente ist fokussiert")), 
		HOVERING(UIText.DE("Maus ist über der Komponente")),
		
		SELECTED(UIText.DE("Komponente ist selektiert")), 
		ARMED(UIText.DE("Komponente ist gedrückt")), 
		VISITED(UIText.DE("Komponente wurde aktiviert")),
		INVALID(UIText.DE("Inhalt ist ungültig"));
		
		private final UIText text;
		
		private ConditionalValue(@NotNull UIText text) {
			this.text = text;
		}
		
		@Override
		public String toString() {
			// Lists and editors show the localized UI text instead of the constant name.
			return DisplayDataFormatContextManager.toDisplayString((Data) text);
		}
	}
	
	/**
	 * Used by the style folder and root folder action lists to create new instances of this node.
	 */
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<StyleConfigElement>(StyleConfigElement.class, UIText.DE("Stil"), Symbol.STYLE_16);
	
	/**
	 * The field initializer runs before the constructor body, so the controller exists before
	 * readFromXML runs.
	 */
	private final DOMEditController editController = new StyleConfigEditController(this);
	
	/**
	 * The update methods replace these lists outright, so a list obtained earlier through a getter
	 * no longer reflects the node after an edit.
	 */
	private List<AbstractStyleClassElement> styleClasses = new ArrayList<AbstractStyleClassElement>();
	private List<ConditionalValue> conditionalValues = new ArrayList<ConditionalValue>();
	
	/**
	 * Replaced by readFromXML when the node is loaded; this default instance stays only for nodes
	 * built with the no-arg constructor.
	 */
	private StylePropertyContainer stylePropertyContainer = new StylePropertyContainer();
	
	public StyleConfigElement() {
		super();
	}
	
	/**
	 * The base constructor reads the shared node data first. readFromXML then fills this node's
	 * own fields, but style classes appear only once the handler resolves their references.
	 */
	public StyleConfigElement(DOMImportExportHandler helper, LNElement xmlElement) {
		super(helper, xmlElement);
		
		readFromXML(helper, xmlElement);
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
	 * Every column gets the node itself, whatever the column index.
	 */
	@Override
	public Object getDataItem(DOMUIContext domuiContext, int column) {
		return this;
	}
	
	/**
	 * Adds each referenced style class as a subject and lets the property container add its own. A
	 * change in any of them reaches subjectChanged, which only marks this node changed.
	 */
	@Override
	public void register(Set<Subject> subjects) {
		for (AbstractDOMNode styleClass : styleClasses) {
			subjects.add(styleClass);
		}
		stylePropertyContainer.register(subjects);
	}
	
	@Override
	public void subjectChanged(DOMExecutionContext domExecutionContext, Subject changedSubject) {
		nodeChanged(domExecutionContext);
	}
	
	/**
	 * List.remove(Object) does nothing if the killed node was not referenced. The property
	 * container is always told as well, and the node is always marked changed.
	 */
	@Override
	public void nodeKilled(DOMExecutionContext domExecutionContext, AbstractDOMNode killedNode, AbstractDOMNode parent) {
		styleClasses.remove(killedNode);
		stylePropertyContainer.nodeRemoved(killedNode);
		nodeChanged(domExecutionContext);
	}
	
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext domuiContext, DOMDPSectionModel model, boolean tabbed, Mode mode, Options... options) {
		return new StyleConfigDPSection(domuiContext, model, mode, options);
	}
	
	@NotNull
	@Override
	public Data getTypeName() {
		return UIText.DE("Stil");
	}
	
	@Override
	public void validateNode(List<Data> errors) {
		// Base errors come first, then errors from the property container.
		super.validateNode(errors);
		stylePropertyContainer.validateNode(errors);
	}
	
	@NotNull
	@Override
	public Symbol getSymbol() {
		return Symbol.STYLE_16;
	}
	
	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLUE;
	}
	
	public StylePropertyContainer getStylePropertyContainer() {
		return stylePropertyContainer;
	}
	
	/**
	 * Returns the live list, not a copy; changing it directly skips nodeChanged and the listener
	 * registration.
	 */
	public List<? extends AbstractStyleClassElement> getStyleClassList() {
		return styleClasses;
	}
	
	public List<ConditionalValue> getConditionList() {
		return conditionalValues;
	}
	
	/**
	 * Example: two classes and FOCUSED give two StyleClasses children with uuid attributes, one
	 * ConditionalValues child with name FOCUSED, then a StylePropertyContainer child. readFromXML
	 * looks up these same element names, so the two must change together.
	 */
	@Override
	protected void doFillXMLElement(LNElement xmlElement) {
		for (AbstractDOMNode styleClass : styleClasses) {
			LNElement styleClassElement = new LNElement("StyleClasses");
			styleClassElement.setAttribute("uuid", XMLUtil.toString(styleClass.getElementID()));
			xmlElement.addChild(styleClassElement);
		}
		
		for (ConditionalValue conditionalValue : conditionalValues) {
			LNElement conditionElement = new LNElement("ConditionalValues");
			conditionElement.setAttribute("name", conditionalValue.name());
			xmlElement.addChild(conditionElement);
		}
		
		xmlElement.addChild(stylePropertyContainer.getXMLElement("StylePropertyContainer"));
	}
	
	@Override
	protected void doKill(DOMExecutionContext context) {
	}
	
	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		return DOMVersion.V2013_2;
	}
	
	/**
	 * Keeps the caller's list instance, not a copy. It marks the node changed and reports the
	 * changed key to the edit controller.
	 */
	private List<String> updateStyleClasses(DOMUIContext domuiContext, List<AbstractStyleClassElement> value) {
		styleClasses = value;
		nodeChanged(domuiContext);
		return Collections.singletonList(StyleConfigEditController.STYLE_CLASSES);
	}
	
	private List<String> updateConditionalValues(DOMUIContext domuiContext, List<ConditionalValue> value) {
		conditionalValues = value;
		nodeChanged(domuiContext);
		return Collections.singletonList(StyleConfigEditController.CONDITIONALS);
	}
	
	/**
	 * The property container is read first. Each style-class UUID becomes a deferred reference
	 * setter, because the referenced node may not exist yet; the resolved node is appended to
	 * styleClasses. Conditions are parsed with valueOf, and an unknown name throws
	 * IllegalArgumentException out of the constructor.
	 */
	private void readFromXML(DOMImportExportHandler helper, LNElement xmlElement) {
		
		stylePropertyContainer = new StylePropertyContainer(helper, xmlElement.getChild("StylePropertyContainer"));
		
		for (LNElement styleClassElement : (List<LNElement>) (List) xmlElement.getChildren("StyleClasses")) {
			helper.addReferenceSetter(XMLUtil.getUUIDOrNull(styleClassElement, "uuid"), new DOMImportExportHandler.DefaultReferenceSetter<AbstractStyleClassElement>() {
				@Override
				public void setReference(AbstractStyleClassElement reference) {
					styleClasses.add(reference);
				}
			});
		}
		
		for (LNElement conditionElement : (List<LNElement>) (List) xmlElement.getChildren("ConditionalValues")) {
			final ConditionalValue conditionalValue = ConditionalValue.valueOf(XMLUtil.getString(conditionElement, "name"));
			conditionalValues.add(conditionalValue);
		}
		
	}
	
	
	public static class StyleConfigEditController extends AbstractDOMLeafEditController<StyleConfigElement> {
		
		/**
		 * These keys link the edit controller and the update methods' return values; the detail
		 * section must use the same strings.
		 */
		public static final String STYLE_CLASSES = "keyStyleClasses";
		public static final String CONDITIONALS = "keyConditonals";
		
		protected StyleConfigEditController(StyleConfigElement domNode) {
			super(domNode);
		}
		
		/**
		 * Returns the live field for each of the three known keys. Any other key throws
		 * IllegalArgumentException naming the key.
		 */
		@Override
		protected Object doGetValue(DOMUIContext domuiContext, StyleConfigElement domSubject, String key) {
			
			try {
				if (key.equals(STYLE_CLASSES)) {
					return domSubject.styleClasses;
				}
			}
			catch (IllegalArgumentException iae) {
				throw iae;
			}
			
			try {
				if (key.equals(CONDITIONALS)) {
					return domSubject.conditionalValues;
				}
			}
			catch (IllegalArgumentException iae) {
				throw iae;
			}
			
			try {
				if (key.equals("stylePropertyContainer")) {
					return domSubject.stylePropertyContainer;
				}
			}
			catch (IllegalArgumentException iae) {
				throw iae;
			}
			
			throw new IllegalArgumentException("snh - unknown property key: " + key);
		}
		
		/**
		 * Style classes and conditions are replaced through the private update methods. For the
		 * property container key, value is not used; the node is only marked changed. Unknown keys
		 * throw.
		 */
		@Override
		protected List<String> doSetValue(DOMUIContext domuiContext, StyleConfigElement domSubject, String key, Object value) {
			
			if (key.equals(STYLE_CLASSES)) {
				return domSubject.updateStyleClasses(domuiContext, (List<AbstractStyleClassElement>) value);
			}
			
			if (key.equals(CONDITIONALS)) {
				return domSubject.updateConditionalValues(domuiContext, (List<ConditionalValue>) value);
			}
			
			try {
				if (key.equals("stylePropertyContainer")) {
					domSubject.nodeChanged(domuiContext);
					return Collections.singletonList("stylePropertyContainer");
				}
			}
			catch (IllegalArgumentException iae) {
				throw iae;
			}
			
			throw new IllegalArgumentException("snh - unknown property key");
			
		}
		
		@Override
		public boolean doIsForcedProperty(String key) {
			try {
				if (key.equals(CONDITIONALS)) {
					return true;
				}
				if (key.equals(STYLE_CLASSES)) {
					return true;
				}
				if (key.equals("stylePropertyContainer")) {
					return true;
				}
				if (super.doIsForcedProperty(key)) {
					return true;
				}
				return false;
			}
			catch (IllegalArgumentException iae) {
				throw iae;
			}
		}
		
		@Override
		protected UserActionList doGetUserActionList(StyleConfigElement domSubject, DOMExplorerDetailSection domExplorerDetailSection) {
			final UserActionList list = new UserActionList();
			list.add(new DOMUserActions.AsRootUserAction(domExplorerDetailSection, domSubject, false));
			list.add(new DOMUserActions.OneFolderUpUserAction(domExplorerDetailSection, false));
			list.addAll(super.doGetUserActionList(domSubject, domExplorerDetailSection));
			return list;
		}
	}
}
