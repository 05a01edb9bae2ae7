/*
 * Models a titled panel in the taxonomy dashboard that groups concept, cube, data structure, table
 * and plain UI elements. It can point to a namespace element and holds a field group through
 * FieldGroupSupport; both are read from and written to the node's XML attributes. The namespace
 * reference is resolved later through the import handler. UI edits reach the element through the
 * nested EditController, whose operations call private setters that fire nodeChanged only on a
 * real change. Unlike AbstractFieldGroupHolderElement, getFieldGroup here returns only the
 * container's own group and never looks at its parents.
 */
package com.calnolio.common.dom.taxonomy.elements;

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
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.ui.AbstractDashboardElement;
import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.elements.ui.ImageElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNLabelElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement;
import com.calnolio.common.dom.dashboard.elements.ui.SeparatorElement;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.sections.TaxonomyContainerDPSection;
import com.calnolio.common.dom.taxonomy.widgets.ConceptElementPasteValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaxonomyContainerElement extends LNPanelElement implements FieldGroupHolder, HttpOutputTaxonomyNode {

	private static final long serialVersionUID = -4748875421235043811L;
	
	/**
	 * Menu entry for creating a container; after the default setup, it hands the successor node
	 * and the new panel to configureLNPanelElement for the panel-specific settings.
	 */
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = 
		new DOMUserActions.NewNodeConfiguration<TaxonomyContainerElement>(TaxonomyContainerElement.class, (Data) UIText.DE("Container"), Symbol.CLIP_16) {
			@Override
			protected void configureNewNode(TaxonomyContainerElement newNode, AbstractDOMNode successorNode) {
				super.configureNewNode(newNode, successorNode);
				LNPanelElement.configureLNPanelElement(successorNode, newNode);
			}
	};
	
	private NamespaceElement namespaceElement;
	/**
	 * Not final, because the XML constructor assigns it inside readFromXML; in both constructors
	 * it is set only after the superclass constructor returns.
	 */
	private FieldGroupSupport fieldGroupSupport;
	
	public TaxonomyContainerElement() {
		fieldGroupSupport = new FieldGroupSupport(this);
	}
	
	@SuppressWarnings("rawtypes")
	public TaxonomyContainerElement(DOMImportExportHandler importExportHandler, LNElement element) {
		super(importExportHandler, element);
		// Namespace reference and field group are read after the superclass constructor has read
		// the panel state from the same element.
		readFromXML(importExportHandler, element);
	}
	
	@Override
	public String toString() {
		// if the selected taxonomy label is the ID, only show the ID in the container title
		if (getDOMRootNode() != null && getDOMRootNode().getSelectedDOMLabel().getId().equals("ID")) {
			return getIdentifier();
		} else {
			return super.toString();
		}
	}
	
	@Override
	public DOMUserActions.NewNodeConfiguration[] getNewNodeConfigurations(DOMExplorerDetailSection section) {
		// Uses the same static list that TaxonomyContainerFolderElement uses for its new-node menu
		// and its paste classes.
		return newNodeConfigurations(section);
	}

	@Override
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode editMode, DOMGUIController.Options... options) {
        // The configuration tab is built by the inherited createConfigurationTab and passed into
        // the container-specific section.
        return new TaxonomyContainerDPSection(uiContext, sectionModel, createConfigurationTab(uiContext, sectionModel, editMode), editMode, options);
    }
    
    @Override
    public boolean usesUniqueIdentifiers() {
        return true;
    }

	@Override
	public FieldGroupElement getFieldGroup() {
		// The null check covers calls made before the constructors assign fieldGroupSupport, which
		// happens after the superclass constructor; no parent holder is consulted here.
		if (fieldGroupSupport != null)
			return fieldGroupSupport.getFieldGroup();
		else
			return null;
	}
	
	@Override
	public boolean isIndividualConfigurable() {
		return fieldGroupSupport.isIndividualConfigurable();
	}
	
	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
		super.register(subjects);
		fieldGroupSupport.collectSubjects(subjects);
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode node, AbstractDOMNode parent) {
		super.nodeKilled(context, node, parent);
		// Marks the container changed only when detachFieldGroup reports that the killed node
		// affected its field group.
		if (fieldGroupSupport.detachFieldGroup(node))
			nodeChanged(context);
	}
	
	@Override
	public String getHttpStructureIOName() {
		// Name under which containers appear in the HTTP structure output.
		return "Container";
	}
	
	@Override
	protected void parentChanged(DOMExecutionContext context, AbstractDOMNode oldValue, AbstractDOMNode newValue) {
		super.parentChanged(context, oldValue, newValue);
		// Attaching to any non-null parent calls resetFieldGroup; a detach alone, where newValue
		// is null, leaves the field group state as it is.
		if (newValue != null && fieldGroupSupport != null)
			fieldGroupSupport.resetFieldGroup();
	}
	
	@Override
	protected DOMEditController createEditController() {
		return new EditController(this);
	}
	
	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		// The element needs at least DOM version V9_1, or the superclass minimum if that is
		// higher.
		return DOMVersion.highestOf(super.doGetLeastAvailableVersion(), DOMVersion.V9_1);
	}
	
	@Override
	protected void doFillXMLElement(LNElement element) {
		super.doFillXMLElement(element);
		// Stored as the referenced node's element ID; readFromXML reads the same attribute back as
		// a UUID.
		if (namespaceElement != null)
			element.setAttribute("namespaceElement", XMLUtil.toString(namespaceElement.getElementID()));
		fieldGroupSupport.writeToXml(element);
	}

	@Override
	protected Collection<DOMImportExportHandler.PasteElementValidator> createPasteValidators() {
		ArrayList<DOMImportExportHandler.PasteElementValidator> pasteValidators = new ArrayList<>(super.createPasteValidators());

		pasteValidators.add(new DOMImportExportHandler.PasteElementValidator() {
			@Override
			public boolean isValid(LNElement element, boolean b) {
				// Rejects a pasted element whose fieldType is POSITION when its parent element
				// carries an isCut attribute; elements without fieldType, or without a cut parent,
				// pass. A fieldType string that names no FieldType constant makes valueOf throw
				// IllegalArgumentException.
				if (XMLUtil.containsAttribute(element, "fieldType") && isCutInParent(element)) {
					return FieldType.valueOf(XMLUtil.getString(element, "fieldType")) != FieldType.POSITION;
				} else {
					return true;
				}
			}

			private boolean isCutInParent(LNElement element) {
				return XMLUtil.containsAttribute(element.getParent(), "isCut");
			}
		});
		// The cast requires the root node to be a Taxonomy, otherwise a ClassCastException is
		// thrown; its e-balance flag configures the concept validator.
		pasteValidators.add(new ConceptElementPasteValidator(false, ((Taxonomy) getDOMRootNode()).isEBalance()));

		return pasteValidators;
	}

	/**
	 * Array order is menu order: three concept field types and the structural elements, a
	 * separator, the UI elements including another container, a separator, then the folder. The
	 * folder also derives its paste classes from this array, so an entry added here becomes
	 * pasteable there as well.
	 */
	static DOMUserActions.NewNodeConfiguration[] newNodeConfigurations(DOMExplorerDetailSection section) {
		return new DOMUserActions.NewNodeConfiguration[] {
				new ConceptElement.NewConceptElementNodeConfiguration(section.getUIContext(), FieldType.FIELD),
				new ConceptElement.NewConceptElementNodeConfiguration(section.getUIContext(), FieldType.REFERENCE),
				new ConceptElement.NewConceptElementNodeConfiguration(section.getUIContext(), FieldType.FORMULA),
				CubeElement.NEW_NODE_CONFIG,
				DataStructureElement.NEW_NODE_CONFIG,
				TableElement.NEW_NODE_CONFIG,
				DOMUserActions.NewNodeConfiguration.SEPARATOR,
				NEW_NODE_CONFIG,
				LNLabelElement.NEW_NODE_CONFIG,
				ActionElement.NEW_NODE_CONFIG,
				ImageElement.NEW_NODE_CONFIG,
				SeparatorElement.NEW_NODE_CONFIG,
				DOMUserActions.NewNodeConfiguration.SEPARATOR,
				TaxonomyContainerFolderElement.NEW_NODE_CONFIG,
		};
	}

	public boolean showTitle() {
		return true;
	}

	private void readFromXML(DOMImportExportHandler importExportHandler, LNElement element) {
	    // The namespace node is not looked up here; the handler receives a setter and assigns the
	    // field when it resolves the UUID.
	    if (XMLUtil.containsAttribute(element, "namespaceElement")) {
			importExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(element, "namespaceElement"),
					new DOMImportExportHandler.DefaultReferenceSetter(){
						@Override
						public void setReference(DOMNode node) {
						    namespaceElement = (NamespaceElement) node;
						}
					});
    	}
		// Built from the same XML element, so the support reads its own attributes alongside the
		// container's.
		fieldGroupSupport = new FieldGroupSupport(importExportHandler, element, this);
	}

	private NamespaceElement getNamespaceElement() {
		return namespaceElement;
	}

	private void setNamespaceElement(DOMUIContext ctx, NamespaceElement namespaceElement) {
		// Stores the value and fires nodeChanged only when it differs from the current namespace,
		// so setting the same namespace again does nothing.
		if (!Util.equals(namespaceElement, this.namespaceElement)) {
			this.namespaceElement = namespaceElement;
			nodeChanged(ctx);
		}
	}
	
	/**
	 * A non-empty list from the support counts as a change and triggers nodeChanged; the list is
	 * returned to the edit operation.
	 */
	private List<String> setFieldGroup(@NotNull DOMUIContext ctx, @Nullable FieldGroupElement element) {
		List<String> result = fieldGroupSupport.setFieldGroup(element);
		if (!result.isEmpty()) {
			nodeChanged(ctx);
		}
		return result;
	}
	
	/**
	 * nodeChanged fires only when the support reports a non-empty list of changes.
	 */
	private List<String> setIsIndividualConfigurable(DOMUIContext ctx, boolean isIndividualConfigurable) {
		List<String> result = fieldGroupSupport.setIndividualConfigurable(isIndividualConfigurable);
		if (!result.isEmpty()) {
			nodeChanged(ctx);
		}
		return result;
	}

	/**
	 * Binds property keys to the operations below; each operation is a stateless singleton shared
	 * by all containers.
	 */
	public static class EditController extends AbstractDashboardElement.AbstractDashboardEditController<TaxonomyContainerElement> {

		private static final long serialVersionUID = 4812461914248829732L;
		
		public static final String CHILDREN = "keyChildren";
		
		private EditController(TaxonomyContainerElement containerElement) {
			super(containerElement);
			// CHILDREN is read-only, while the other three keys can be both read and set.
			registerEditControllerOperation(CHILDREN, ChildrenReadOperation.INSTANCE);
			registerEditControllerOperation("keyNamespace", NamespaceEditOperation.INSTANCE);
			registerEditControllerOperation("fieldGroupElement", FieldGroupEditOperation.INSTANCE);
			registerEditControllerOperation("isIndividualConfigurable", IndividualConfigurableEditOperation.INSTANCE);
		}
	}

	private static class ChildrenReadOperation extends AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<TaxonomyContainerElement, List<DashboardComponentElement>> {

		private static final long serialVersionUID = -1316185211618530785L;

		@Override
		protected List<DashboardComponentElement> getValue(DOMUIContext ctx, TaxonomyContainerElement object) {
			// Builds a new list from the current child components on every read.
			return IteratorUtil.buildList(object.getChildComponents());
		}
		
		private static final ChildrenReadOperation INSTANCE = new ChildrenReadOperation();
	}


	private static class NamespaceEditOperation extends AbstractDOMEditController.AbstractEditControllerOperation<TaxonomyContainerElement, NamespaceElement> {

		private static final long serialVersionUID = 6420835607480971480L;

		@Override
		protected List<String> setValue(DOMUIContext ctx, TaxonomyContainerElement object, NamespaceElement value) {
			// keyNamespace is returned even when setNamespaceElement found the value equal and
			// changed nothing.
			object.setNamespaceElement(ctx, value);
			return Arrays.asList("keyNamespace");
		}

		@Override
		protected NamespaceElement getValue(DOMUIContext ctx, TaxonomyContainerElement object) {
			return object.getNamespaceElement();
		}
		
		private static final NamespaceEditOperation INSTANCE = new NamespaceEditOperation();
	}

	private static class FieldGroupEditOperation extends AbstractDOMEditController.AbstractEditControllerOperation<TaxonomyContainerElement, FieldGroupElement> {

		private static final long serialVersionUID = -8167443764236399325L;

		@Override
		protected List<String> setValue(DOMUIContext ctx, TaxonomyContainerElement object, FieldGroupElement value) {
			return object.setFieldGroup(ctx, value);
		}
		
		@Override
		protected FieldGroupElement getValue(DOMUIContext ctx, TaxonomyContainerElement object) {
			return object.getFieldGroup();
		}
		
		private static final FieldGroupEditOperation INSTANCE = new FieldGroupEditOperation();
	}
	
	private static class IndividualConfigurableEditOperation extends AbstractDOMEditController.AbstractEditControllerOperation<TaxonomyContainerElement, Boolean> {

		private static final long serialVersionUID = -4628491970664892090L;

		@Override
		protected List<String> setValue(DOMUIContext ctx, TaxonomyContainerElement object, Boolean value) {
			// A null Boolean makes booleanValue throw NullPointerException before the setter is
			// reached.
			return object.setIsIndividualConfigurable(ctx, value.booleanValue());
		}
		
		@Override
		protected Boolean getValue(DOMUIContext ctx, TaxonomyContainerElement object) {
			return object.isIndividualConfigurable();
		}
		
		private static final IndividualConfigurableEditOperation INSTANCE = new IndividualConfigurableEditOperation();
	}
}
