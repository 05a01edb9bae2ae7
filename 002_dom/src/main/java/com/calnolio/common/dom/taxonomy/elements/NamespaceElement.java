/*
 * Models one XML namespace definition as a node in the DOM tree: a prefix, a namespace, a schema
 * location and a flag for account-per-value use. When built from an imported LNElement the node
 * reads these values as attributes, and doFillXMLElement writes them back under the same attribute
 * names. GUI edits pass through the nested EditController, which maps string keys to stateless
 * operation singletons that call the node's setters. Each setter calls nodeChanged and returns its
 * own key only when the value really changes; otherwise it returns an empty list. Switching the
 * flag on through its setter switches it off on every other NamespaceElement under the same root
 * node.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.NamespaceElementDPSection;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class NamespaceElement extends AbstractDOMNode implements DOMGUIController, DOMNodeListener, HttpOutputTaxonomyNode {

	private static final long serialVersionUID = 8140752518129053606L;

	/**
	 * Package-private so that NamespaceRootElement can list it among the new-node entries shared
	 * by the root and folder menus; it uses the same label and symbol that getTypeName and
	 * getSymbol return.
	 */
	static DOMUserActions.NewNodeConfiguration<NamespaceElement> newNodeConfiguration =
		new DOMUserActions.NewNodeConfiguration<NamespaceElement>(
				NamespaceElement.class, UIText.DE("Namensraum"), Symbol.NAMESPACE_16);

	
	/**
	 * These stay null until they are loaded or edited; validateNode requires a non-empty prefix
	 * and namespace, but schemaLocation is optional.
	 */
	private String prefix, namespace, schemaLocation;
	private boolean useNamespaceForAccountPerValue;
	
	/**
	 * Each node creates its own controller in both constructors, and it is handed out unchanged by
	 * getEditController.
	 */
	private final EditController editController;
	
	/**
	 * Leaves all three strings null and the flag false, so validateNode reports both
	 * required-field messages until they are set.
	 */
	public NamespaceElement() {
		this.editController = new EditController(this);
	}

	/**
	 * The superclass reads the common node data first; the namespace-specific attributes are read
	 * afterwards by loadFromElement.
	 */
	public NamespaceElement(final DOMImportExportHandler handler, final LNElement element) {
		super(handler, element);
		this.editController = new EditController(this);
		
		loadFromElement(element);
	}

	@Override
	public DOMGUIController getGUIController() {
		// The node acts as its own GUI controller, which is why it implements DOMGUIController.
		return this;
	}

	@Override
	public Object getDataItem(DOMUIContext context, int column) {
		// Every column gets the node itself; the cell renderer decides what to show from it.
		return this;
	}

	@Override
	public DOMEditController getEditController() {
		return editController;
	}

	@NotNull
	@Override
	public Data getTypeName() {
		return UIText.DE("Namensraum");
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return Symbol.NAMESPACE_16;
	}

	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLUE;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, Mode mode, Options... options) {
		return new NamespaceElementDPSection(context, model, mode, options);
	}

	@Override
	public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, AbstractDOMNode parent) {
	}

	@Override
	public void subjectChanged(DOMExecutionContext context, Subject subject) {
	}

	@Override
	public void register(Set<Subject> subjectSet) {
	}

	/**
	 * Problems are appended to the caller's list instead of being thrown, so an unchanged list
	 * means the node is valid. An empty or missing prefix and namespace can add two messages in
	 * one call.
	 */
	@Override
	public void validateNode(List<Data> messageList) {
		if (StringUtil.isEmpty(prefix))
			messageList.add(UIText.DE("Bitte geben Sie einen Pr\u00e4fix an!"));
		if (StringUtil.isEmpty(namespace))
			messageList.add(UIText.DE("Bitte geben Sie einen Namensraum an!"));
	}

	
	public String getNamespace() {
		return namespace;
	}
	
	public String getSchemaLocation() {
		return schemaLocation;
	}
	
	public String getPrefix() {
		return prefix;
	}
	
	public boolean isUseNamespaceForAccountPerValue() {
		return useNamespaceForAccountPerValue;
	}
	
	@Override
	protected void doFillXMLElement(LNElement element) {
		// These attribute names must match the ones read in loadFromElement, or a saved node
		// reloads with missing values.
		element.setAttribute("prefix", XMLUtil.toString(this.prefix));
		element.setAttribute("namespace", XMLUtil.toString(this.namespace));
		element.setAttribute("schemaLocation", XMLUtil.toString(this.schemaLocation));
		
		// The attribute name differs in word order from the field name, and loadFromElement reads
		// the same name; any rename has to change both places together.
		element.setAttribute("isNamespaceForValuePerAccountValues",
				XMLUtil.toString(this.useNamespaceForAccountPerValue));
	}

	@Override 
	protected void doKill(DOMExecutionContext context) { 
	}
	
	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		// Reports V9_1 as the lowest DOM version in which this node type can exist.
		return DOMVersion.V9_1;
	}
	
	
	private void loadFromElement(LNElement element) {
		this.prefix = XMLUtil.getString(element, "prefix");
		this.namespace = XMLUtil.getString(element, "namespace");
		this.schemaLocation = XMLUtil.getString(element, "schemaLocation");
		
		// A missing attribute gives false, so files that were saved without the flag load with it
		// switched off.
		this.useNamespaceForAccountPerValue = XMLUtil.getBoolean(element, "isNamespaceForValuePerAccountValues", false);
	}
	

	/**
	 * The returned key tells the edit controller which field changed; an equal value skips both
	 * the assignment and nodeChanged.
	 */
	private List<String> setPrefix(DOMUIContext context, String prefix) {
		if (!Util.equals(prefix, this.prefix)) {
			this.prefix = prefix;
			nodeChanged(context);
			return Collections.singletonList(EditController.PREFIX);
		} else
			return Collections.emptyList();
	}

	private List<String> setNamespace(DOMUIContext context, String namespace) {
		if (!Util.equals(namespace, this.namespace)) {
			this.namespace = namespace;
			nodeChanged(context);
			return Collections.singletonList(EditController.NAMESPACE);
		} else
			return Collections.emptyList();
	}

	private List<String> setSchemaLocation(DOMUIContext context, String schemaLocation) {
		if (!Util.equals(schemaLocation, this.schemaLocation)) {
			this.schemaLocation = schemaLocation;
			nodeChanged(context);
			return Collections.singletonList(EditController.SCHEMA_LOCATION);
		} else
			return Collections.emptyList();
	}

	/**
	 * Both values are boxed so that Util.equals can compare them. Only the call that switches the
	 * flag on visits the other nodes. Each of those calls passes false, so it never visits further
	 * nodes. Example: A is on, B is off, and C is switched on. A is then switched off and fires
	 * nodeChanged, while B returns an empty list. Only C's key is returned, even though A changed
	 * too.
	 */
	public List<String> setUseNamespaceForAccountPerValue(DOMUIContext context, boolean useNamespaceForAccountPerValue) {
		if (!Util.equals(Boolean.valueOf(this.useNamespaceForAccountPerValue), Boolean.valueOf(useNamespaceForAccountPerValue))) {
			this.useNamespaceForAccountPerValue = useNamespaceForAccountPerValue;
			nodeChanged(context);
			
			if (useNamespaceForAccountPerValue) {
				// switch off all other namespaces
				AbstractDOMRootNode domRootNode = getDOMRootNode();
				// getAllElements starts from the root and returns this node as well, so the
				// identity check below skips it.
				for (NamespaceElement otherNamespaceElement : domRootNode.<NamespaceElement>getAllElements(domRootNode, NamespaceElement.class)) {
					if (otherNamespaceElement != this) {
						otherNamespaceElement.setUseNamespaceForAccountPerValue(context, false);
					}
				}
			}
			
			return Collections.singletonList(EditController.USE_FOR_VALUE_PER_ACCOUNT_VALUES);
		} else
			return Collections.emptyList();
	}

	
	@Override
	public String getHttpStructureIOName() {
		// A fixed name for the HTTP structure output that is the same for every namespace node,
		// whatever its prefix.
		return "Namespace";
	}
	
	
	/**
	 * Registers one operation under each key. The keys are the same strings that the node's
	 * setters return, so a changed key names the field that was edited.
	 */
	public static class EditController extends AbstractDOMEditController<NamespaceElement> {
		private static final long serialVersionUID = -2977091197329608519L;
		
		public static final String PREFIX = "keyPrefix";
		public static final String NAMESPACE = "keyNamespace";
		public static final String SCHEMA_LOCATION = "keySchemaLocation";
		public static final String USE_FOR_VALUE_PER_ACCOUNT_VALUES = "keyUseForAccountPerValue";
		
	
		public EditController(NamespaceElement rootNode) {
			super(rootNode);
			
			registerEditControllerOperation(PREFIX,
					PrefixOperation.instance);
			registerEditControllerOperation(NAMESPACE,
					NamespaceOperation.instance);
			registerEditControllerOperation(SCHEMA_LOCATION,
					SchemaLocationOperation.instance);
			registerEditControllerOperation(USE_FOR_VALUE_PER_ACCOUNT_VALUES,
					UseForAccountPerValueOperation.instance);
		}
		
		/**
		 * Offers navigation, cut/copy, delete and rename only. Unlike the folder menus it has no
		 * new-node, paste or sort entries.
		 */
		@Override
		protected UserActionList doGetUserActionList(
				NamespaceElement currentNode,
				DOMExplorerDetailSection domDetailSection) {
			UserActionList userActionList = new UserActionList();
			
			userActionList.add(new DOMUserActions.AsRootUserAction(domDetailSection, currentNode, false));
			userActionList.add(new DOMUserActions.OneFolderUpUserAction(domDetailSection, false));

			userActionList.addSeparator();

			userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(domDetailSection, currentNode, true));
			userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(domDetailSection, currentNode, false));
			userActionList.add(new DOMUserActions.DeleteNodeUserAction(domDetailSection, currentNode));

			userActionList.addSeparator();

			userActionList.add(new DOMUserActions.RenameUserAction(domDetailSection, currentNode));

			return userActionList;
		}
	}
	
	/**
	 * Stateless, so one shared instance serves every controller. As a nested class it can call the
	 * node's private setter.
	 */
	private static class PrefixOperation extends AbstractDOMEditController.AbstractEditControllerOperation<NamespaceElement, String> {
		private static final long serialVersionUID = 2791557174252237293L;
		
		private static final PrefixOperation instance = new PrefixOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, NamespaceElement currentNode, String value) {
			return currentNode.setPrefix(context, value);
		}

		@Override
		protected String getValue(DOMUIContext context, NamespaceElement currentNode) {
			return currentNode.getPrefix();
		}
	}
	
	private static class NamespaceOperation extends AbstractDOMEditController.AbstractEditControllerOperation<NamespaceElement, String> {
		private static final long serialVersionUID = -117947373896752024L;
		
		private static final NamespaceOperation instance = new NamespaceOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, NamespaceElement currentNode, String value) {
			return currentNode.setNamespace(context, value);
		}

		@Override
		protected String getValue(DOMUIContext context, NamespaceElement currentNode) {
			return currentNode.getNamespace();
		}
	}
	
	private static class SchemaLocationOperation extends AbstractDOMEditController.AbstractEditControllerOperation<NamespaceElement, String> {
		private static final long serialVersionUID = -7771936489611521453L;
		
		private static final SchemaLocationOperation instance = new SchemaLocationOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, NamespaceElement currentNode, String value) {
			return currentNode.setSchemaLocation(context, value);
		}

		@Override
		protected String getValue(DOMUIContext context, NamespaceElement currentNode) {
			return currentNode.getSchemaLocation();
		}
	}
	
	private static class UseForAccountPerValueOperation extends AbstractDOMEditController.AbstractEditControllerOperation<NamespaceElement, Boolean> {
		private static final long serialVersionUID = -794937339666333946L;
		
		private static final UseForAccountPerValueOperation instance = new UseForAccountPerValueOperation();

		@Override
		protected List<String> setValue(DOMUIContext context, NamespaceElement currentNode, Boolean value) {
			// The Boolean is unboxed to boolean here, so a null value throws NullPointerException
			// before the setter runs.
			return currentNode.setUseNamespaceForAccountPerValue(context, value);
		}

		@Override
		protected Boolean getValue(DOMUIContext context, NamespaceElement currentNode) {
			return currentNode.isUseNamespaceForAccountPerValue();
		}
	}

}
