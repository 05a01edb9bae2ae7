package com.calnolio.common.ide.editor.develop.completion;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.template.IDETemplateManager;
import com.calnolio.lisa.widgets.textarea.LNCodeCompletion;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.other.UUID;

/**
 * Provides auto completion for {@link AutoCompleteSupplierNode}s.
 *
 */
public class AutoCompletionSupport {

  /**
   * Keyed by node UUID so the cached completion survives changes to the node object itself.
   */
  private final Map<UUID, AbstractCodeCompletion> completionsByNode = new HashMap<>();

  /**
   * Updates the auto completions of this node if such auto completions
   * have already been generated.
   *
   * @param nodeHolder the node holder that has changed and provides code completions
   */
  public void update(AutoCompleteSupplierNode nodeHolder) {
    // Nodes whose completion was never generated are skipped; generation is lazy.
    LNCodeCompletion completion = this.completionsByNode.get(nodeHolder.getUUID());
    if (completion != null) {
      completion.refill();
    }
  }

  /**
   * Gets the {@link AbstractCodeCompletion} for a node, generating it if not yet present.
   *
   * @param nodeHolder the content node to which the completion provider is to be generated.
   * @param templateManager the IDE's template manager, required to fill the completion provider with templates
   * @param nodeResolver the node resolver, required for further operations
   * @return the code completion for the given node
   */
  public AbstractCodeCompletion getCodeCompletionProvider(AutoCompleteSupplierNode nodeHolder,
                                                                  IDETemplateManager templateManager,
                                                                  NodeResolver nodeResolver) {
    // Generates at most once per UUID; later calls return the cached instance whatever manager or
    // resolver is passed.
    return this.completionsByNode.computeIfAbsent(nodeHolder.getUUID(),
        (key) -> nodeHolder.generateCodeCompletion(templateManager, nodeResolver));
  }

  /**
   * Remove the given auto complete source from cache.
   *
   * @param nodeHolder the auto complete source that should be removed
   */
  public void removeAutoCompleteSupplier(AutoCompleteSupplierNode nodeHolder) {
    // Only drops the cache entry; installed text areas are not deactivated here.
    this.completionsByNode.remove(nodeHolder.getUUID());
  }
}
