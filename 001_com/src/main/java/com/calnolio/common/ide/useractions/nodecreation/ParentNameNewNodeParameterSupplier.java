/*
 * Shows the new-node dialog without a name row and with a builder that sets the name itself. When
 * the future-parent row fills the builder, the overridden setFutureParent derives the name before
 * storing the parent. Any other attempt to set a name throws. Because check() always returns null,
 * every commit is accepted.
 */
package com.calnolio.common.ide.useractions.nodecreation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.java.JavaClassNode;

import ln.base_data.text.Identifier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides UI to input various information for a new node.
 * However, the dialog has no name row.
 * Instead the name of the future parent's enclosing {@link JavaClassNode} (or of the
 * future parent itself, if it is one) automatically becomes the new node's name.
 */
public class ParentNameNewNodeParameterSupplier implements NewNodeParameterSupplier {

    public static class ParentNameNewNodeConfigurationBuilder extends NewNodeConfigurationContainer.Builder<NewNodeConfigurationContainer> {
        public  ParentNameNewNodeConfigurationBuilder(NewNodeConfigurationContainer container) {
            super(container);
        }

        @Override
        public NewNodeConfigurationContainer.Builder setFutureParent(AbstractIDENode futureParent) {
            if (futureParent != null) {
                // Example: a parent nested inside a class node gives that class node's name. A
                // parent with no JavaClassNode ancestor gives Identifier.NIL. A null parent leaves
                // the name unset.
                AbstractIDENode owner = futureParent instanceof JavaClassNode ? futureParent : futureParent.getAncestorOfClass(JavaClassNode.class);
                // super.setName is called because this class's own setName throws.
                super.setName(nameOf(owner));
            }
            return super.setFutureParent(futureParent);
        }

        @NotNull
        private Identifier nameOf(AbstractIDENode parent) {
            return parent != null ? parent.getNodeName() : Identifier.NIL;
        }

        @Override
        public String check() {
            return null;
        }

        @Override
        public final NewNodeConfigurationContainer.Builder setName(@NotNull Identifier name) {
            // Final and throwing, so no row can set the name. A NameMetaDataRow in this builder's
            // dialog would throw at the first commit.
            throw new UnsupportedOperationException("snh - not supported to set name");
        }
    }

    @Nullable
    @Override
    public NewNodeConfigurationContainer queryNewNodeConfiguration(@NotNull IDEContext ideContext, @NotNull IDENodeMetaInfo nodeMetaInfo, AbstractIDENode futureParent) {
        MetaDataQueryDialogCreator.Result result = MetaDataQueryDialogCreator.showDialog(ideContext, nodeMetaInfo, info -> new ParentNameNewNodeConfigurationBuilder(new NewNodeConfigurationContainer(info)), 
                SymbolMetaDataRow.BUILDER, 
                RowFormatMetaDataRow.BUILDER, 
                VisibilityMetaDataRow.BUILDER, 
                FutureParentMetaDataRow.builder(futureParent));
        return result.getNewNodeConfigurationContainer();
    }

}
