/*
 * Keeps an editable working copy of the template tree, copy/cut marks for pasting templates into
 * folders, and validation results for code templates. initialise deep-copies the manager's root
 * and resets the marks; edits then act on getCurrentRoot, and commit writes a deep copy back to
 * the manager. Both analyze and commit expect initialise to have run first. The last selected
 * template is stored by UUID through saveProperties and restored through loadProperties.
 */
package com.calnolio.common.ide.template;

import com.calnolio.common.ide.template.tree.AbstractTemplateTreeElement;
import com.calnolio.common.ide.template.tree.CodeTemplateTreeElement;
import com.calnolio.common.ide.template.tree.TemplateFolderTreeElement;
import com.calnolio.common.ide.template.tree.TemplateRootTreeElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TemplateExplorer {
	
	/**
	 * Map key that holds the UUID of the last selected template.
	 */
	private static final String SELECTED_UUID_KEY = "propertyCurrentSelectedUUID";
	
	/**
	 * Its meaning depends on state: COPIED templates are pasted as copies, and CUT templates are
	 * moved.
	 */
	private final List<AbstractTemplateTreeElement> markedTemplates = new ArrayList<>();
	private final Set<Name> duplicateNames = new HashSet<>();
	private final Set<AbstractTemplateTreeElement> invalidParameterizedTemplates = new HashSet<>();
	private final Set<AbstractTemplateTreeElement> invalidNameTemplates = new HashSet<>();
	
	private final IDETemplateManager manager;
	private @Nullable AbstractTemplateTreeElement lastSelected;
	private TemplateRootTreeElement currentRoot;
	/**
	 * Stays null until initialise or markTemplates sets it; transferTemplatesTo switches on it.
	 */
	private State state;
	
	public static enum State {
		NONE, COPIED, CUT;
	}
	
	Set<Name> getDuplicateNames() {
		return this.duplicateNames;
	}
	
	Set<AbstractTemplateTreeElement> getInvalidParameterizedTemplates() {
		return this.invalidParameterizedTemplates;
	}
	
	Set<AbstractTemplateTreeElement> getInvalidNameTemplates() {
		return this.invalidNameTemplates;
	}
	
	/**
	 * Each run clears and refills all three result sets from the current code templates. For
	 * example, names [a, b, a] give a a frequency of 2, so duplicateNames becomes {a}.
	 */
	void analyze() {
		this.duplicateNames.clear();
		this.invalidParameterizedTemplates.clear();
		this.invalidNameTemplates.clear();
		
		List<CodeTemplateTreeElement> codeList = this.currentRoot.getCodeTreeElementChildren();
		
		List<Name> duplicateNameCandidates = codeList.stream().map(CodeTemplateTreeElement::getName).collect(Collectors.toCollection(ArrayList::new));
		
		duplicateNameCandidates.stream().filter(name -> Collections.frequency(duplicateNameCandidates, name) > 1).collect(Collectors.toCollection(() -> this.duplicateNames));
		
		codeList.stream().filter(CodeTemplate::isParameterized).filter(temp -> !temp.isWithValidParameters()).collect(Collectors.toCollection(() -> this.invalidParameterizedTemplates));
		// Collects names that fail isValidName, which requires an identifier that is neither NIL
		// nor empty.
		codeList.stream().filter(CodeTemplateTreeElement.class::isInstance).filter(temp -> !IDETemplateUtil.isValidName(temp.getName())).collect(Collectors.toCollection(() -> this.invalidNameTemplates));
	}
	
	TemplateExplorer(IDETemplateManager manager) {
		this.manager = manager;
	}
	
	public @Nullable AbstractTemplateTreeElement getLastSelectedTemplate() {
		return this.lastSelected;
	}
	
	public void setLastSelectedTemplate(@Nullable AbstractTemplateTreeElement lastSelected) {
		this.lastSelected = lastSelected;
	}
	
	public void loadProperties(Map<String, Object> src) {
		// A missing key falls back to UUID.NIL before the lookup in the manager's root.
		UUID uuid = (UUID) src.getOrDefault(SELECTED_UUID_KEY, UUID.NIL);
		this.lastSelected = this.manager.getRoot().findTemplate(uuid);
	}
	
	public void saveProperties(Map<String, Object> dest) {
		// No selection is stored as UUID.NIL, the same default that loadProperties uses.
		dest.put(SELECTED_UUID_KEY, this.lastSelected != null ? this.lastSelected.getUUID() : UUID.NIL);
	}
	
	public void commit() {
		assert this.currentRoot != null;
		// The manager receives a deepCopy of the working tree, not currentRoot itself.
		this.manager.setRoot(this.currentRoot.deepCopy());
	}
	
	public void initialise() {
		this.state = State.NONE;
		this.markedTemplates.clear();
		this.currentRoot = this.manager.getRoot().deepCopy();
	}
	
	public TemplateRootTreeElement getCurrentRoot() {
		return this.currentRoot;
	}
	
	/**
	 * Replaces any earlier marks; the state must be COPIED or CUT.
	 */
	public void markTemplates(State state, List<AbstractTemplateTreeElement> list) {
		assert state != State.NONE;
		this.state = state;
		this.markedTemplates.clear();
		this.markedTemplates.addAll(list);
	}
	
	public List<AbstractTemplateTreeElement> getMarkedTemplates() {
		return this.markedTemplates;
	}
	
	public boolean isCut(Object obj) {
		return this.state == State.CUT && obj instanceof AbstractTemplateTreeElement && this.markedTemplates.contains(obj);
	}
	
	public void transferTemplatesTo(@NotNull TemplateFolderTreeElement folder) {
		switch (this.state) {
		// Copies are added and the marks are kept, so the same selection can be pasted again.
		case COPIED:
			folder.addAllChildren(this.markedTemplates.stream().map(AbstractTemplateTreeElement::copy).collect(Collectors.toList()));
			break;
		case CUT:
			// Each template is detached from its parent before being added, and parentless
			// templates are simply added. Marks and state are then reset, so a cut is pasted only
			// once.
			this.markedTemplates.forEach(template -> {
				TemplateFolderTreeElement parent = template.getParent();
				if (parent != null) {
					parent.removeChild(template);
				}
			});
			
			folder.addAllChildren(this.markedTemplates);
			this.state = State.NONE;
			this.markedTemplates.clear();
			break;
		// With NONE there is nothing to paste, so the folder is left unchanged.
		default:
			break;
		}
	}
	
}
