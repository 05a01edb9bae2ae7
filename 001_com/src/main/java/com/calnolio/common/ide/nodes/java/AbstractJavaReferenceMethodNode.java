/*
 * Generates source methods for another node that it points to through a NodeReference.
 * fillSourceCode and ownsMethod resolve that target and hand the subclass hooks two flags: the
 * getter flag, and a setter flag that also requires a resolved, writable target. The change
 * operations registered in initEditControllerProperties edit the reference and the flags. Changing
 * the reference, or switching name synchronization on, runs refreshName, which copies the target's
 * name as an undoable action while synchronization is on and then fires a writable event. The
 * listener callbacks clear the reference when the target is killed, update it when the target's
 * key changes and refresh the name when the target is renamed, while state is persisted through a
 * properties map that one constructor reads and fillInAdditionalProperties writes.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.ConditionallyEditableNode;
import com.calnolio.common.ide.nodes.property.CompositeProperty;
import com.calnolio.common.ide.nodes.property.SimpleProperty;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.util.operations.ClassOperationFilter;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractJavaReferenceMethodNode<T extends IDENode> extends AbstractJavaNode implements IDENodeListener, AutomaticMethodGenerator, ConditionallyEditableNode {
	
	/**
	 * Every change operation below implements this, so each reports
	 * AbstractJavaReferenceMethodNode as its filter class without overriding getFilterClass.
	 */
	interface NodeOperationFilter extends ClassOperationFilter {
		
		@Override
		@Nullable
		default Class<? extends IDENode> getFilterClass() {
			return AbstractJavaReferenceMethodNode.class;
		}
	}
	

	/**
	 * These keys serve both as properties-map keys for persistence and as property names for
	 * change operations and events.
	 */
	public static final String PROPERTY_NODE_REFERENCE = "propertyFieldReference";
	public static final String PROPERTY_IS_CREATE_GETTER = "propertyIsCreateGetter";
	public static final String PROPERTY_IS_CREATE_SETTER = "propertyIsCreateSetter";
	/**
	 * Never written to the properties map; WritableChangeOperation computes its value from the
	 * current target, and refreshName announces it.
	 */
	public static final String PROPERTY_IS_WRITABLE = "propertyIsWritable";
	public static final String PROPERTY_IS_SYNCHRONIZED_NAME = "propertyIsSynchronizedName";
	
	/**
	 * Starts unset for a new node, so doValidate reports the missing-reference message until a
	 * target is chosen or restored by UUID.
	 */
	private final NodeReference<T> fieldReference = new NodeReference<T>(this);
	/**
	 * Built from the class argument given to the constructor, and returned unchanged by
	 * getSupportedNodeClasses.
	 */
	private final NodeClassSet supportedClasses;
	private Bool createGetter;
	private Bool createSetter;
	private Bool synchronizedName;
	
	/**
	 * A freshly created node has all three flags set to TRUE, so it generates both methods and
	 * follows the target's name by default.
	 */
	protected AbstractJavaReferenceMethodNode(IDEContext pTotalContext,
			NewNodeConfigurationContainer pNewNodeConfigurationContainer, Class<T> c) {
		super(pTotalContext, pNewNodeConfigurationContainer);
		supportedClasses = NodeClassSet.of(c);
		createGetter = Bool.TRUE;
		createSetter = Bool.TRUE;
		synchronizedName = Bool.TRUE;
	}

	/**
	 * Restores the flags from the same keys that fillInAdditionalProperties writes, and restores
	 * the reference by UUID under PROPERTY_NODE_REFERENCE.
	 */
	protected AbstractJavaReferenceMethodNode(ImportHandler pTotalImportHandler, Map<String, Data> pProperties, Class<T> c) {
		super(pTotalImportHandler, pProperties);
		supportedClasses = NodeClassSet.of(c);
		createGetter = PropertyData.get(Bool.TYPE, pProperties, PROPERTY_IS_CREATE_GETTER);
		createSetter = PropertyData.get(Bool.TYPE, pProperties, PROPERTY_IS_CREATE_SETTER);
		synchronizedName = PropertyData.get(Bool.TYPE, pProperties, PROPERTY_IS_SYNCHRONIZED_NAME);
		fieldReference.initByUUID(pTotalImportHandler, pProperties, PROPERTY_NODE_REFERENCE, this);
	}

	/**
	 * Registers the parent's properties first, then adds this type's. The synchronized-name and
	 * writable keys get change operations here but are not registered as edit properties.
	 */
	public static void initEditControllerProperties() {
		AbstractJavaNode.initEditControllerProperties();
		
		IDENodeEditController.registerProperty(
				new CompositeProperty(PROPERTY_NODE_REFERENCE),
				new SimpleProperty(PROPERTY_IS_CREATE_GETTER),
				new SimpleProperty(PROPERTY_IS_CREATE_SETTER)
			);

		// The synchronized-name operation is wired to the private getter and setter, so setting it
		// through the controller runs setSynchronizedName and, when it becomes true, refreshName.
		IDENodeEditController.ensurePropertyChangeOperation(
				new ReferenceChangeOperation<>(),
				new CreateGetterChangeOperation(),
				new CreateSetterChangeOperation(),
				new WritableChangeOperation(),
				new DefaultPropertyChangeOperation<AbstractJavaReferenceMethodNode<?>, Bool>(
						PROPERTY_IS_SYNCHRONIZED_NAME, 
						AbstractJavaReferenceMethodNode::getSynchronizedName,
						AbstractJavaReferenceMethodNode::setSynchronizedName,
						AbstractJavaReferenceMethodNode.class)			
			);
	}
	
	@Override
	@NotNull
	public JavaSourceCodeContentNode.ContentType getContentType() {
		return JavaSourceCodeContentNode.ContentType.REFERENCE_ELEMENT_METHOD;
	}

	/**
	 * Emits nothing while the reference is unset. If the target cannot be resolved, the node
	 * passed is null and the setter flag is forced to false, although the getter flag still passes
	 * through; for example, with both flags TRUE and a target that is not writable, createMethods
	 * receives (filler, node, true, false).
	 */
	@Override
	public void fillSourceCode(IDESourceCodeFiller pFiller, NodeResolver pNodeResolver) {
		if (fieldReference.isSet()) {
			T node = fieldReference.getNode(pNodeResolver);
			createMethods(pFiller, node, createGetter.isTrue(), createSetter.isTrue() && node != null && isWritable(node, pNodeResolver), pNodeResolver);
		}
	}

	/**
	 * Uses exactly the same flag computation as fillSourceCode, so the methods claimed here match
	 * those generated; pStatics is not consulted, and an unset reference owns nothing.
	 */
	@Override
	public final boolean ownsMethod(NodeResolver pNodeResolver, String pMethodName, List<String> pMethodParams, boolean pStatics) {
		if (fieldReference.isSet()) {
			T node = fieldReference.getNode(pNodeResolver);
			return ownsMethod(node, createGetter.isTrue(), createSetter.isTrue() && node != null && isWritable(node, pNodeResolver), pMethodName, pMethodParams);
		}
		return false;
	}

	protected abstract void createMethods(IDESourceCodeFiller pFiller, T pReferenceField, boolean pCreateGetter, boolean pCreateSetter, NodeResolver pNodeResolver);

	protected abstract boolean ownsMethod(T pReferenceField, boolean pCreateGetter, boolean pCreateSetter, String pMethodName, List<String> pMethodParams);

	public abstract Collection<NodeClassType> getSupportedReferenceNodeClassTypes();

	public abstract boolean isUseSetter();
	
	@Override
	public final NodeClassSet getSupportedNodeClasses() {
		return supportedClasses;
	}

	/**
	 * By default only a change to "name" makes the generated code stale.
	 */
	protected boolean isCodeRelevantProperty(String pProperty) {
		return ("name".equals(pProperty));
	}
	
	/**
	 * A killed target is cleared by a reference property change set to null and recorded with the
	 * current action.
	 */
	@Override
	public void nodeKilled(IDEContext pTotalContext, IDENodeKillContext pKillContext) {
		if (fieldReference.pointsToNode(pKillContext.getDashboardDataKey())) {
			PropertyChangeAction.executeWithCurrentAction(pTotalContext, this, PROPERTY_NODE_REFERENCE, null);
		}
	}

	/**
	 * The key update runs immediately, and its undo is scheduled after the current action.
	 */
	@Override
	public void nodeKeyChanged(IDEContext pTotalContext, IDENodeKeyChangeContext pKeyChangeContext) {
		if (fieldReference.pointsToNode(pKeyChangeContext.getOldNodeKey())) {
			pTotalContext.getActionHandler().executeNowUndoAfterCurrentAction(pTotalContext, new NodeKeyUpdateAction(this, PROPERTY_NODE_REFERENCE, pKeyChangeContext));
		}
	}

	/**
	 * Any code-relevant property change invalidates the generated code, whichever node sent it.
	 * Only a rename of the referenced node refreshes this node's name, and the cast assumes that
	 * the referenced node is a T.
	 */
	@Override
	public void nodeChanged(IDEContext pTotalContext, @NotNull IDENode pNode, PropertyChangeEvent pEvent) {
		if (isCodeRelevantProperty(pEvent.getPropertyName())) {
			invalidateGeneratedCode(pTotalContext);
		}
		if (fieldReference.pointsToNode(pNode) && pEvent.getPropertyName().equals("name")) {
			refreshName(pTotalContext, (T) pNode);
		}
	}
	
	public final String getDescriptionString() {
		return getDescription().getText();
	}

	@Override
	protected void doValidate(ValidationResult pResult, IDEExternalAccessManager pExternalAccessManager) {
		super.doValidate(pResult, pExternalAccessManager);
		// An unset reference is an error whose text the subclass supplies.
		if (!fieldReference.isSet()) {
			pResult.error(getMissingReferenceMessage());
		}
	}
	
	@NotNull 
	protected abstract UIText getMissingReferenceMessage();

	protected abstract boolean isWritable(@NotNull T pReferenceField, NodeResolver pNodeResolver);

	public Bool isCreateSetter() {
		return createSetter;
	}
	
	public Bool isCreateGetter() {
		return createGetter;
	}

	/**
	 * While the name is synchronized, it follows the target, so the node is editable only when
	 * synchronization is off.
	 */
	@Override
	public boolean isEditable() {
		return synchronizedName.isFalse();
	}
	
	@Override
	public boolean isDeleteActionEnabled() {
		return true;
	}
	
	/**
	 * The writable flag is derived, not stored; only the three Bool flags and the reference are
	 * persisted here.
	 */
	@Override
	protected final void fillInAdditionalProperties(Map<String, Data> pProperties) {
		pProperties.put(PROPERTY_IS_CREATE_GETTER, createGetter);
		pProperties.put(PROPERTY_IS_CREATE_SETTER, createSetter);
		pProperties.put(PROPERTY_IS_SYNCHRONIZED_NAME, synchronizedName);
		
		fieldReference.fillPropertiesMap(PROPERTY_NODE_REFERENCE, pProperties);
	}
	
	@Override
	protected final CompilerMessage createLocalCompilationMessage(CompilerMessage pCompilerMessage) {
		return pCompilerMessage;
	}
	
	@Override
	protected final boolean displayCodePosition() {
		return true;
	}
	
	protected final T getNode(NodeResolver pNodeResolver) {
		return fieldReference.getNode(pNodeResolver);
	}
	
	protected boolean pointsToNode(IDENode pNode) {
		return fieldReference.pointsToNode(pNode);
	}
	
	protected boolean pointsToNode(DashboardDataKey pKey) {
		return fieldReference.pointsToNode(pKey);
	}
	
	/**
	 * True only when the reference is set, its target resolves, and the subclass calls it
	 * writable; this is the same condition that gates the setter flag.
	 */
	private boolean isReferenceWritable(NodeResolver pNodeResolver) {
		T node = fieldReference.getNode(pNodeResolver);
		return fieldReference.isSet() && node != null && isWritable(node, pNodeResolver);
	}

	private Bool getSynchronizedName() {
		return synchronizedName;
	}

	/**
	 * Turning synchronization on pulls the current target's name immediately; turning it off
	 * leaves the current name in place.
	 */
	private void setSynchronizedName(IDEContext pTotalContext, Bool pValue) {
		synchronizedName = pValue;
		if (pValue.isTrue()) {
			refreshName(pTotalContext, fieldReference.getNode(pTotalContext.getExternalAccessManager().getNodeResolver()));
		}
	}
	/**
	 * Points the reference at the new node through the resolver, then applies the same name and
	 * writable refresh as a reference change.
	 */
	private void setReference(IDEContext pTotalContext, T pNewReference) {
		fieldReference.setNewNode(pNewReference, pTotalContext.getExternalAccessManager().getNodeResolver(), this);
		refreshName(pTotalContext, pNewReference);
	}
	
	// takes over the referenced node's name (or the node type name if none) while the name is synchronized
	private void refreshName(IDEContext pTotalContext, T pNode) {
		Identifier oldName;
		if (pNode != null) {
			oldName = pNode.getNodeName();
		} else {
			// With no target, for example after nodeKilled has cleared the reference, the fallback
			// name is this node's formatted type name.
			oldName = Identifier.TYPE.convert(VarChar.valueOf(IDENodeMetaInfo.getNodeMetaInfo(this).getFormattedNodeTypeName()));
		}
		if (synchronizedName.isTrue()) {
			// The rename runs now, and its undo is placed before the current action, so it is
			// recorded together with the change that caused it.
			pTotalContext.getActionHandler().executeNowUndoBeforeCurrentAction(pTotalContext, new PropertyChangeAction(pTotalContext, this, "name", oldName));
		}
		// Fired whether or not the name is synchronized, with a null old value, so listeners
		// always re-read writability after the target changes.
		firePropertyChangeEvent(pTotalContext, PROPERTY_IS_WRITABLE, null, isReferenceWritable(pTotalContext.getExternalAccessManager().getNodeResolver()));
	}
	
	/**
	 * Exposes fieldReference to the generic reference operation. After the base class stores the
	 * new target, it refreshes the name from that target, which is null when the reference is
	 * cleared.
	 */
	private static class ReferenceChangeOperation<T extends AbstractIDENode> extends AbstractNodeReferencePropertyChangeOperation<AbstractJavaReferenceMethodNode<T>, T> implements NodeOperationFilter {

		public ReferenceChangeOperation() {
			super(PROPERTY_NODE_REFERENCE);
		}

		@Override
		public NodeReference<T> getNodeReference(NodeResolver pNodeResolver, AbstractJavaReferenceMethodNode<T> pNode) {
			return pNode.fieldReference;
		}
		@Override
		protected boolean doSetValue(IDEContext pTotalContext, AbstractJavaReferenceMethodNode<T> pNode, T pOldData, T pNewData) {
			boolean changed = super.doSetValue(pTotalContext, pNode, pOldData, pNewData);
			pNode.refreshName(pTotalContext, pNewData);
			return changed;
		}
	}

	private static class CreateGetterChangeOperation extends AbstractPropertyChangeOperation<AbstractJavaReferenceMethodNode<?>, Bool> implements NodeOperationFilter {
		@Override
		public String getPropertyName() {
			return AbstractJavaReferenceMethodNode.PROPERTY_IS_CREATE_GETTER;
		}

		@Override
		public Bool getValue(IDEContext pTotalContext, AbstractJavaReferenceMethodNode<?> pNode) {
			return pNode.isCreateGetter();
		}

		@Override
		protected boolean doSetValue(IDEContext pTotalContext, AbstractJavaReferenceMethodNode<?> pNode, Bool pOldData, Bool pNewData) {
			// The field is always overwritten; the result only reports a real change, so TRUE to
			// FALSE returns true and TRUE to TRUE returns false.
			pNode.createGetter = pNewData;
			return !pOldData.equals(pNewData);
		}
	}

	private static class CreateSetterChangeOperation extends AbstractPropertyChangeOperation<AbstractJavaReferenceMethodNode<?>, Bool> implements NodeOperationFilter {
		@Override
		public String getPropertyName() {
			return AbstractJavaReferenceMethodNode.PROPERTY_IS_CREATE_SETTER;
		}

		@Override
		public Bool getValue(IDEContext pTotalContext, AbstractJavaReferenceMethodNode<?> pNode) {
			return pNode.isCreateSetter();
		}

		@Override
		protected boolean doSetValue(IDEContext pTotalContext, AbstractJavaReferenceMethodNode<?> pNode, Bool pOldData, Bool pNewData) {
			// The same store-and-compare rule as the getter flag applies to the setter flag.
			pNode.createSetter = pNewData;
			return !pOldData.equals(pNewData);
		}
	}

	/**
	 * A read-only, derived property: getValue computes writability from the resolved target, and
	 * doSetValue ignores the new value and reports that nothing changed.
	 */
	private static class WritableChangeOperation extends AbstractPropertyChangeOperation<AbstractJavaReferenceMethodNode<?>, Boolean> implements NodeOperationFilter {
		
		@Override
		public String getPropertyName() {
			return AbstractJavaReferenceMethodNode.PROPERTY_IS_WRITABLE;
		}

		@Override
		public Boolean getValue(IDEContext pTotalContext, AbstractJavaReferenceMethodNode<?> pNode) {
			return pNode.isReferenceWritable(pTotalContext.getExternalAccessManager().getNodeResolver());
		}

		@Override
		protected boolean doSetValue(IDEContext pTotalContext, AbstractJavaReferenceMethodNode<?> pNode, Boolean pOldData, Boolean pNewData) {
			return false;
		}
	}
}
