/*
 * A folder node inside a dimension's element tree that can count as a sum and that carries an
 * instance-document configuration for the nodes below it. The XML constructor reads the showSum
 * attribute and an InstanceDocumentConfiguration child, and doFillXMLElement writes both back. The
 * nested EditController handles showSum and registers two operations: one pushes the
 * allInstanceDocuments flag down to every configuration holder in the subtree, and the other
 * copies this folder's lists to those holders. Child add, remove and sort events are passed to the
 * nearest DimensionElement ancestor found by findDimension. That same ancestor also decides which
 * paste validator and copy action the context menu offers.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.sections.DimensionFolderDPSection;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.formula.FormulaResultDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DimensionElementFolderElement extends AbstractSumNameHolder implements InstanceDocumentConfigurationHolder, DOMNodeListener, CalculatedDimensionElementElement,
		DataTypeHolder, DeactivatableElementParent {
	private static final long serialVersionUID = -8927944719491838047L;

	/**
	 * Used in the context menu's new-node list so that nested folders of this same class can be
	 * created under this folder.
	 */
	static final DOMUserActions.NewNodeConfiguration newFolderConfiguration = new DOMUserActions.NewNodeConfiguration<>(DimensionElementFolderElement.class, (Data) UIText.DE("Ordner"), Symbol.FOLDER_16);

	/**
	 * Created on the first getEditController call and reused for the rest of this node's life.
	 */
	private DOMEditController editController;

	/**
	 * Default for nodes built with the no-argument constructor; loadInstanceDocumentConfiguration
	 * replaces it only when the XML has an InstanceDocumentConfiguration child.
	 */
	private InstanceDocumentConfiguration instanceDocumentConfiguration = new InstanceDocumentConfiguration();

	/**
	 * Drives isCalculationRelevant and the DimensionDisplayTotal HTTP output value.
	 */
	private boolean showSum;

	/**
	 * Stays null until setActiveState is first called; getSymbol and getRowFormatID hand this node
	 * to RuleActivationHandler.
	 */
	private RuleActivationHandler.ActiveState activeState;

	public DimensionElementFolderElement() {
		setRowFormat(null, Resources.FORMAT_FOLDER_4_STANDARD);
	}
	
	public DimensionElementFolderElement(DOMImportExportHandler helper, LNElement xml) {
		super(helper, xml);
		
		// A missing showSum attribute yields false, which matches the field's default for folders
		// built without XML.
		this.showSum = XMLUtil.getBoolean(xml, "showSum", false);
		
		loadInstanceDocumentConfiguration(xml);
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new DimensionFolderDPSection(context, model, mode);
	}
	
	@Override
	public final DOMEditController getEditController() {
		if (editController == null) {
			editController = new EditController(this);
		}
		return editController;
	}
	
	/**
	 * Sucht unter den Vorfahren das nächstgelegene {@link DimensionElement}.
	 * 
	 * @return das gefundene DimensionElement oder null
	 */
	@Nullable
	public DimensionElement findDimension() {
		// Climbs one parent at a time and passes over nested folders until it reaches the first
		// DimensionElement; a folder that hangs under no dimension yields null.
		AbstractDOMNode parent = getParent();
		while (parent != null) {
			if (parent instanceof DimensionElement) {
				// gefunden, abbrechen und zurückgeben
				return (DimensionElement) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	@Override
	public @NotNull Data getTypeName() {
		return (Data) UIText.DE("Ordner");
	}

	public boolean isShowSum() {
		return showSum;
	}

	@Override
	public boolean isCalculationRelevant() {
		// Whether the folder counts in calculation depends only on the showSum flag.
		return isShowSum();
	}

	@Override
	public List<DimensionElementElement> getCalculatedRelevantElements() {
		// Collects descendants at any depth, not only direct children, and leaves out formula
		// elements. For example, a folder holding elements A and B and formula F yields [A, B].
		// The next != this check keeps the folder itself out of the list even if the tree iterator
		// yields its starting node.
		List<DimensionElementElement> result = new ArrayList<>();

		// Iteriere über alle dem Folder untergeordneten Elemente und prüfe jedes
		// einzelne auf Relevanz. Dabei müssen Formeln ignoriert werden.
		Iterator<AbstractDOMNode> it = getTreeIterator();
		while (it.hasNext()) {

			AbstractDOMNode next = it.next();
			if ((next != this) && (next instanceof DimensionElementElement) && !(next instanceof FormulaDimensionElementElement)) {
				result.add((DimensionElementElement) next);
			}
		}

		return result;
	}

	@Override
	public FormulaResultDataType getDataTypeForFormula() {
		// The folder has no value type of its own: formulas treat it as typeless, and getDataType
		// returns null.
		return FormulaResultDataType.TYPELESS;
	}

	@Override
	public DataType getDataType() {
		return null;
	}
	
	public static class EditController extends SumNameEditController<DimensionElementFolderElement> {
		private static final long serialVersionUID = -3196937634669609460L;

		public static final String SHOW_SUM = "showSum";

		public EditController(DimensionElementFolderElement node) {
			super(node);

			// The detail panel reads and writes the two configuration operations under these keys.
			registerEditControllerOperation("allInstanceDocuments", AllInstanceDocumentsOperation.INSTANCE);
			registerEditControllerOperation("instanceDocumentsAndFoldersList", InstanceDocumentsAndFoldersListOperation.INSTANCE);

		}

		@Override
		protected Object doGetValue(DOMUIContext context, DimensionElementFolderElement node, String key) {
			// Only showSum is handled here; every other key falls through to
			// SumNameEditController.
			if (key.equals(SHOW_SUM)) {
				return node.isShowSum();
			} else {
				return super.doGetValue(context, node, key);
			}
		}

		@Override
		protected List<String> doSetValue(DOMUIContext context, DimensionElementFolderElement node, String key, Object value) {
			if (key.equals(SHOW_SUM)) {
				// The value is unboxed directly, so it must be a non-null Boolean. The result is
				// the changed property name, or an empty list if nothing changed.
				return node.setShowSum(context, ((Boolean) value).booleanValue());
			} else {
				return super.doSetValue(context, node, key, value);
			}
		}

		@Override
		protected UserActionList doGetUserActionList(DimensionElementFolderElement node, DOMExplorerDetailSection section) {
			// The explorer's action list comes from the node's own getUserActionList.
			return node.getUserActionList(section);
		}
	}
	
	private static class AllInstanceDocumentsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<DimensionElementFolderElement, Boolean> {
		private static final long serialVersionUID = -4923501730534232670L;

		/**
		 * Has no state, so one shared instance serves every EditController.
		 */
		private static final AllInstanceDocumentsOperation INSTANCE = new AllInstanceDocumentsOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, DimensionElementFolderElement node, Boolean value) {
			// Wandert den Baum entlang und sucht nach Elementen des InstanceDocumentConfigurationHolder
			// Diese Elemente werden dann bei sich auf allInstanceDocuments bzw. !allInstanceDocuments setzen
			IteratorUtil.getTypeFilterIterator(node.getTreeIterator(), e -> {
				if (e != node && e instanceof InstanceDocumentConfigurationHolder) {
					return (InstanceDocumentConfigurationHolder) e;
				}
				return null;
			}).forEachRemaining(holder -> {
				holder.setAllInstanceDocuments(context, value);
			});

			return node.setAllInstanceDocuments(context, value);
		}

		@Override
		protected Boolean getValue(DOMUIContext context, DimensionElementFolderElement node) {
			return Boolean.valueOf(node.isAllInstanceDocuments());
		}
	}

	private static class InstanceDocumentsAndFoldersListOperation 
		extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<DimensionElementFolderElement, List<OID>> {
		private static final long serialVersionUID = 4266059266297279785L;
		
		 private static final InstanceDocumentsAndFoldersListOperation INSTANCE = new InstanceDocumentsAndFoldersListOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, DimensionElementFolderElement node, List<OID> value) {
			
			// The folder is marked changed and reloads its lists from the client before they are
			// read below, so the descendants receive the updated lists.
			node.nodeChanged(context);
			
			node.updateInstanceDocumentsListFromClient(context);
			
			// These two lists are handed to every holder in the subtree.
			List<OID> instanceDocumentsAndFoldersList = node.getInstanceDocumentsAndFoldersList();
			Set instanceDocumentsList = node.getInstanceDocuments();
			
			// Durchsuche iterativ den Baum in die Tiefe
			IteratorUtil.getTypeFilterIterator(node.getTreeIterator(), e -> {
				if (e != node && e instanceof InstanceDocumentConfigurationHolder) {
					return (AbstractDOMNode) e;
				}
				return null;
			}).forEachRemaining(e -> {
				// Weise dem Knoten die Listen zu und führe ein nodeChange aus
				((InstanceDocumentConfigurationHolder) e).updateInstanceDocumentsAndFoldersList(
						instanceDocumentsAndFoldersList,
						instanceDocumentsList);
				// Each descendant fires nodeChanged only after its lists have been updated.
				e.nodeChanged(context);
			});
			
			
			// Both list properties are always reported as changed, whether or not their content
			// differed.
			return Arrays.asList("instanceDocumentsAndFoldersList", "instanceDocumentsList");
		}

		@Override
		protected List<OID> getValue(DOMUIContext context,
				DimensionElementFolderElement node) {
			return node.getInstanceDocumentsAndFoldersList();
		}
	}
	
	@Override
	public InstanceDocumentConfiguration getInstanceDocumentConfiguration() {
		return instanceDocumentConfiguration;
	}

	@Override
	public List<String> setAllInstanceDocuments(DOMUIContext context, boolean allInstanceDocuments) {
		// Only a real change updates the configuration and fires nodeChanged; the property name is
		// returned in either case.
		if (!Util.equals(Boolean.valueOf(isAllInstanceDocuments()), Boolean.valueOf(allInstanceDocuments))) {
			instanceDocumentConfiguration.setAllInstanceDocuments(allInstanceDocuments);

			nodeChanged(context);
		}
		return Arrays.asList("allInstanceDocuments");
	}

	@Override
	public void validateNode(List<Data> messages) {
		super.validateNode(messages);

		// The configuration's validation messages are appended after those of the base class.
		instanceDocumentConfiguration.validateNode(messages);
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode childOld, AbstractDOMNode parentOld) {
	}

	@Override
	public void subjectChanged(DOMExecutionContext context, DOMNodeListener.Subject subject) {
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
	}

	@Override
	protected void doKill(DOMExecutionContext context) {
	}

	@Override
	protected void childRemoved(DOMExecutionContext context, AbstractDOMNode child, int index) {
		// The removal is forwarded to the owning dimension, and that dimension's listeners are
		// notified. A folder outside any dimension ignores the event.
		DimensionElement dim = findDimension();
		if (dim != null) {
			dim.childRemoved(context, child, index);
			context.getDOMListenerManager().subjectChanged(context, dim);
		}
	}
	
	@Override
	protected void childAdded(DOMExecutionContext context, AbstractDOMNode child) {
		DimensionElement dim = findDimension();
		if (dim != null) {
			dim.childAdded(context, child);
			context.getDOMListenerManager().subjectChanged(context, dim);
		}

		// The merge below runs only when no currentAction is set in the execution properties, the
		// context is a UI context and the added child is itself a configuration holder; in every
		// other case the child's configuration is not taken over.
		Object action = context.getExecutionPropertiesMap().get("currentAction");

		if ((action == null) && (context instanceof DOMUIContext) && (child instanceof InstanceDocumentConfigurationHolder)) {
			// Wandert durch den hinzugefügten Teilbaum und übernimmt die InstanceDocumentConfiguration jedes Holders in diesen Ordner
			IteratorUtil.getTypeFilterIterator(child.getTreeIterator(), e -> {
				if (e instanceof InstanceDocumentConfigurationHolder) {
					return (AbstractDOMNode) e;
				}
				return null;
			}).forEachRemaining(e -> new InstanceDocumentConfigurationApplier(context,
					((InstanceDocumentConfigurationHolder) e).getInstanceDocumentConfiguration()).apply(this));

		}
	}

	@Override
	protected void childrenSorted(DOMExecutionContext context) {
		// Sorting only notifies the dimension's listeners; unlike add and remove, nothing is
		// forwarded to the dimension itself.
		DimensionElement dim = findDimension();
		if (dim != null) {
			context.getDOMListenerManager().subjectChanged(context, dim);
		}
	}

	protected UserActionList getUserActionList(DOMExplorerDetailSection section) {
		UserActionList list = new UserActionList();
		
		list.add(new DOMUserActions.AsRootUserAction(section, this, false));
		list.add(new DOMUserActions.OneFolderUpUserAction(section, false));
		
		list.addSeparator();

		// The new-node menu offers plain elements, formula elements and, after a separator, nested
		// folders.
		list.addChildren(new DOMUserActions.NewNodeUserActionList(section, this, 
				new DimensionElementElement.NewDimensionElementElementConfiguration(section.getUIContext()),
				new FormulaDimensionElementElement.NewFormulaDimensionElementElementConfiguration(section.getUIContext()), 
				DOMUserActions.NewNodeConfiguration.SEPARATOR,
				newFolderConfiguration));

		list.addSeparator();
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, true));

		// The owning dimension decides two things: a partner dimension gets CopyNameUserAction
		// instead of the plain copy action, and the dimension also selects the paste validator
		// below.
		DimensionElement dimension = findDimension();
		if (dimension instanceof PartnerDimensionNode) {
			list.add(new DOMUserActions.CopyNameUserAction(section, this));
		}
		else {
			list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, false));
		}
		
		list.add(new DOMUserActions.PasteUserAction(section,
				getPasteValidator(dimension),
				this,
				DimensionElementElement.class,
				DimensionElementFolderElement.class));

		list.add(new DOMUserActions.SortChildrenUserAction(section, this));

		// Deletion is disabled while any partner dimension element lies anywhere in the subtree.
		DOMUserActions.DeleteNodeUserAction action = DefaultLNTaxEditController.createDeleteNodeUserAction(section, this);
		action.setEnabled(hasNoPartnerElements());
		list.add(action);
		list.addSeparator();
		list.add(new DOMUserActions.RenameUserAction(section, this));

		// Deaktivieren/Aktivieren Aktionen
		if (!getChildren().isEmpty()) {
			list.add(new RuleActivationHandler.DeActivateParentUserAction(section, this));
		}
		return list;
	}
	
	@Override
	protected void doFillXMLElement(LNElement xml) {
		super.doFillXMLElement(xml);
		
		xml.setAttribute("showSum", XMLUtil.toString(showSum));
		// The configuration is written as a child element under the same name that
		// loadInstanceDocumentConfiguration looks for.
		xml.addChild(instanceDocumentConfiguration.toLNElement("InstanceDocumentConfiguration"));
	}

	@Override
	protected void nodePasted(DOMExecutionContext context, boolean root, boolean copy, UUID rootInstanceID) {
		super.nodePasted(context, root, copy, rootInstanceID);
		
		// After the base paste handling, the folder's instance-document configuration is adjusted,
		// with the copy flag telling whether the paste was a copy.
		handleInstanceDocumentConfigurationChangesAfterIWasPasted(context, copy);
	}
	
	@Override
	protected void parentChanged(DOMExecutionContext context, AbstractDOMNode newParent, AbstractDOMNode oldParent) {
		super.parentChanged(context, newParent, oldParent);
	}

	/**
	 * Speichert das Flag, ob der Ordner Teil der Summenbildung ist, und löst bei einer Änderung ein {@link #nodeChanged(DOMExecutionContext)}
	 * aus.
	 * 
	 * @param showSum
	 *            Flag, ob der Ordner in die Summenbildung eingehen soll
	 * @return Wenn die Summenbildungseigenschaft verändert wurde, der Eigenschaftsname, sonst eine leere Liste.
	 */
	private List<String> setShowSum(DOMExecutionContext context, boolean showSum) {
		// Example: setting true on a folder whose flag is false stores the value, fires
		// nodeChanged and returns ["showSum"]; setting true a second time returns an empty list.
		if (showSum != this.showSum) {
			this.showSum = showSum;
			nodeChanged(context);
			return Collections.singletonList("showSum");
		}
		return Collections.emptyList();
	}
	
	/*
	 * Prüft, ob unter dem Folder Partner-DimensionElement liegen
	 */
	private boolean hasNoPartnerElements() {
		boolean hasNoPartnerElem = true;
		// Stops at the first partner element found; an empty subtree leaves the result true.
		Iterator<AbstractDOMNode> treeIterator = getTreeIterator();
		while (treeIterator.hasNext()) {
			if (treeIterator.next() instanceof PartnerDimensionElementNode) {
				hasNoPartnerElem = false;
				break;
			}
		}
		return hasNoPartnerElem;
	}

	/**
	 * Liefert für die Dimension des Ordners den passenden Validator zum Einfügen.
	 * 
	 * @param dimension
	 *            Dimension, unter der der Ordner hängt
	 * @return passender Validator zur Selektion von Elementen
	 */
	private DOMImportExportHandler.PasteElementValidator getPasteValidator(DimensionElement dimension) {
		// Partner-Dimension
		if (dimension instanceof PartnerDimensionNode) {
			// Each kind of dimension gets its own class-name list. A partner dimension gets the
			// currency element and currency folder classes plus the dimension itself, a currency
			// dimension gets the partner element class, and any other dimension, including null,
			// gets all three classes.
			return PartnerDimensionNode.createPasteValidator(
				Arrays.asList(CurrencyDimensionElementNode.class.getName(), CurrencyDimensionFolderElement.class.getName()),
				(PartnerDimensionNode) dimension);
		}
		// Currency-Dimension
		else if (dimension instanceof CurrencyDimensionNode) {
			return DOMImportExportHandler.createPasteValidator(Collections.singletonList(PartnerDimensionElementNode.class.getName()));
		}
		// Alle anderen Dimensionen
		else {
			return DOMImportExportHandler.createPasteValidator(
				Arrays.asList(PartnerDimensionElementNode.class.getName(), CurrencyDimensionElementNode.class.getName(),
					CurrencyDimensionFolderElement.class.getName()));
		}
	}

	private void loadInstanceDocumentConfiguration(LNElement xml) {
		LNElement conf = xml.getChild("InstanceDocumentConfiguration");
		// When the child is absent, the current configuration is kept.
		if (conf != null) {
			instanceDocumentConfiguration = new InstanceDocumentConfiguration(conf);
		}
	}

	@Override
	public RuleActivationHandler.ActiveState getActiveState() {
		return activeState;
	}

	@Override
	public void setActiveState(RuleActivationHandler.ActiveState activeState, DOMExecutionContext context) {
		// States are compared by reference, and nodeChanged fires only on an actual change.
		if (this.activeState != activeState) {
			this.activeState = activeState;
			nodeChanged(context);
		}
	}

	@Override
	public @NotNull Symbol getSymbol() {
		// The base symbol and row format are passed through RuleActivationHandler together with
		// this node.
		return RuleActivationHandler.applyDisabledSymbol(this, super.getSymbol());
	}

	@Override
	public  int getRowFormatID() {
		return RuleActivationHandler.getContentFormat(this, super.getRowFormatID());
	}

	@Override
	public String getHttpStructureIOName() {
		return "Folder";
	}

	@Override
	public void fillHTTPOutputMap(Map<String, String> result) {
		super.fillHTTPOutputMap(result);
		// The flag is written as the string "true" or "false".
		result.put("DimensionDisplayTotal", String.valueOf(isShowSum()));
	}
	
}
