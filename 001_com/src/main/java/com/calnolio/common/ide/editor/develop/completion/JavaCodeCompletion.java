/*
 * Builds Java completions for one source holder. refill clears the shared base provider and the
 * per-editor providers, then adds template completions. After that, each live completion element
 * under the holder and each live class element in the project fills this object. An editor that
 * asks with create set gets a MergingCompletionProvider, which layers its own completions over the
 * base.
 */
package com.calnolio.common.ide.editor.develop.completion;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.java.completion.element.CompletionElement;
import com.calnolio.common.ide.java.completion.element.JavaClassCompletionElement;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.structure.ContentFolderNode;
import com.calnolio.common.ide.nodes.structure.FolderNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.template.IDETemplateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fife.ui.autocomplete.AbstractCompletionProvider;

/**
 * Extends {@link AbstractCodeCompletion} to support Java auto-completion.
 */
public class JavaCodeCompletion extends AbstractCodeCompletion {

  /**
   * Editor specific completion providers.
   * These providers extend the {@link #getBaseCompletionProvider()} with their own completions.
   */
  private final Map<Object, AbstractCompletionProvider> specificProviders = new HashMap<>();

  private final JavaSourceCodeHolder sourceHolder;
  private final NodeResolver nodeResolver;

  public JavaCodeCompletion(JavaSourceCodeHolder sourceHolder, IDETemplateManager templateManager, NodeResolver resolver) {
    super(templateManager);
    this.sourceHolder = sourceHolder;
    this.nodeResolver = resolver;

    // Merging providers read their parameter list delimiters from this base provider, so
    // Java-style (a, b) lists hold for every editor.
    getBaseCompletionProvider().setParameterizedCompletionParams('(', ", ", ')');
    // Fills at once, so the completion is usable before any node change triggers a refill.
    refill();
  }

  /**
   * Returns the the specific completion provider for the given code editor. If no provider exists
   * and {@code create} is set, it is created; otherwise the base provider is returned.
   *
   * @param object reference to the code editor
   * @param create create the (merged) provider if not yet present
   * @return a appropriate completion provider
   */
  @Override
  public AbstractCompletionProvider getSpecificCompletionProvider(Object object, boolean create) {
    // Keeps one merging provider per editor key; e.g. editor A asked with create gets a new
    // provider, and later calls for A, with or without create, return that same one.
    if (create) {
      return specificProviders.computeIfAbsent(object, key -> new MergingCompletionProvider(getBaseCompletionProvider()));
    }
    else {
      // Without create nothing is stored, so an editor with no provider yet gets the base provider
      // itself.
      return specificProviders.getOrDefault(object, getBaseCompletionProvider());
    }
  }

  @Override
  public void refill() {
    // Clearing first stops repeated refills from stacking duplicate completions; dropped editor
    // providers are rebuilt on the next request with create.
    getBaseCompletionProvider().clear();
    specificProviders.clear();
    configureCompletionForJava();
    fillFromNode(sourceHolder);
    fillClassCompletions();
  }

  public boolean useData() {
    return sourceHolder.useData();
  }

  private void fillFromNode(IDENode suppliedBy) {
    for (IDENode supplier : suppliedBy.getContentChildren()) {
      // Elements not in the LIVE state add nothing, and only content folders are descended into.
      if (supplier instanceof CompletionElement && supplier.getLifeCycleState() == IDENode.NodeLifeCycleState.LIVE) {
        CompletionElement completionSource = (CompletionElement) supplier;
        completionSource.getCompletionBuilder().fill(nodeResolver, this, completionSource);
      } else if (supplier instanceof ContentFolderNode) {
        fillFromNode(supplier);
      }
    }
  }

  private void fillClassCompletions() {
    // The root node must be a ProjectNode, or the cast throws ClassCastException.
    List<JavaClassCompletionElement> elements = collectClassElements((ProjectNode) sourceHolder.getRootNode());
    for (JavaClassCompletionElement element : elements) {
      if (((IDENode) element).getLifeCycleState() == IDENode.NodeLifeCycleState.LIVE) {
        element.getCompletionBuilder().fill(nodeResolver, this, element);
      }
    }
  }

  private List<JavaClassCompletionElement> collectClassElements(IDENode node) {
    List<JavaClassCompletionElement> elements = new ArrayList<>();
    // A class element is collected without descending into it; nodes of any other kind are skipped
    // along with their subtrees.
    for (IDENode snode : node.getProjectChildren()) {
      if (snode instanceof JavaClassCompletionElement) {
        elements.add((JavaClassCompletionElement) snode);
      } else if (snode instanceof ContentFolderNode || snode instanceof ModuleNode ||
          snode instanceof PackageNode || snode instanceof FolderNode) {
        elements.addAll(collectClassElements(snode));
      }
    }
    return elements;
  }
}
