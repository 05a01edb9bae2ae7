package com.calnolio.common.ide.nodes.rest.util;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.rest.AbstractURIPathSegmentNode;
import com.calnolio.common.ide.nodes.rest.IDEResourceDefinition;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceFolder;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceResourceWrapper;
import com.calnolio.common.ide.nodes.util.PlaceholderSupport;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.text.URIPathSegment;
import ln.base_data.time.period.Time;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.uri.URI;
import ln.base_data.uri.URIPath;

import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Utility class for resource definitions. */
public class URIUtil {

    /**
     * Throwing here also stops reflective instantiation, not just the compiler-visible constructor
     * call.
     */
    private URIUtil() {
        throw new IllegalStateException("util class - no instances allowed!");
    }

    /**
     * Converts placeholder data to string in a way that conforms to the expected RQL parameter format.
     * <p>
     *     Dates, date-times and times are written in the RQL escape syntax; all other data is encoded as is.
     * </p>
     */
    public static final PlaceholderSupport.DataConverter RQL_DATA_CONVERTER = data -> {
        // Only these three temporal types get the RQL escape form; every other Data value falls
        // through to encode() unchanged.
        if (data instanceof Date) {
            Date date = (Date) data;
            // Fields are zero-padded to fixed widths, so month 3 and day 7 of year 2024 give {d
            // '2024-03-07'}.
            return String.format("{d '%04d-%02d-%02d'}", date.getYear(), date.getMonth(), date.getDay());
        } else if (data instanceof DateTime) {
            DateTime dateTime = (DateTime) data;
            // Same padding rules as the date branch plus two-digit hours, minutes and seconds: {ts
            // '2024-03-07 09:05:00'}.
            return String.format("{ts '%04d-%02d-%02d %02d:%02d:%02d'}",
                    dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(),
                    dateTime.getHours(), dateTime.getMinutes(), dateTime.getSeconds());
        } else if (data instanceof Time) {
            Time time = (Time) data;
            return String.format("{t '%02d:%02d:%02d'}", time.getHours(), time.getMinutes(), time.getSeconds());
        }
        return data.encode();
    };

    /**
     * Validates the placeholder elements versus the auto URI elements.
     * <p>
     * Reports an error if the element has more than one child resource definition with dynamic path segments.
     * </p>
     *
     * @param validationResult the result instance
     * @param elementNode      the element node
     */
    public static void validatePlaceholdersVersusAutoURI(ValidationResult validationResult,
                                                         IDENode elementNode) {
        // Counting stops at the second dynamic child, so at most one error is reported per element
        // however many there are.
        if (hasMultipleDynamicChildren(elementNode)) {
            validationResult.error((Data) UIText.DE("Das Element kann nur genau ein Kind mit dynamisch festgelegten Pfadsegmenten haben!"));
        }
    }

    /** @return the resource definition tree root of the given node. */
    @Nullable
    public static ResourceDefinitionRoot getResourceDefinitionRoot(IDENode node) {
        // The search starts at the parent, so a node that is itself a ResourceDefinitionRoot does
        // not count as its own root.
        for (IDENode test = node.getParent(); test != null; test = test.getParent()) {
            if (test instanceof ResourceDefinitionRoot) {
                return (ResourceDefinitionRoot) test;
            }
        }
        return null;
    }

    /** @return the list of resource definitions of the given node. */
    public static List<IDEResourceDefinition> createResourceDefinitionChildrenList(
            AbstractIDENode resourceDefinitionTreeNode) {
        List<IDEResourceDefinition> resourceDefinitions = new ArrayList<>();
        Queue<IDENode> queue = new ArrayDeque<>();
        // Breadth-first walk; only namespace folders are expanded, so definitions nested under
        // other node types are not collected.
        queue.addAll(resourceDefinitionTreeNode.getContentChildren());
        NodeResolver resolver = null;
        while (!queue.isEmpty()) {
            IDENode next = queue.remove();
            // recursive traversal
            if (next instanceof RQLNamespaceFolder) {
                queue.addAll(next.getContentChildren());
            }
            // check linked namespace resources
            if (next instanceof RQLNamespaceResourceWrapper) {
                // lazily get the node resolver via the project node
                if (resolver == null) {
                    // The resolver is fetched only once, and only if a wrapper is actually met, so
                    // trees without wrappers never touch the project node.
                    resolver = resourceDefinitionTreeNode.getProjectNode().getNodeResolver();
                }
                // traverse to original
                resourceDefinitions.add((IDEResourceDefinition) ((RQLNamespaceResourceWrapper) next).
                        getOriginalNode(resolver));
            } else if (next instanceof IDEResourceDefinition) {
                // A wrapper is resolved to its original above and is never added itself, so the
                // list holds only real definitions.
                resourceDefinitions.add((IDEResourceDefinition) next);
            }
        }
        return resourceDefinitions;
    }

    /** @return the list of linked resource definition URIs. */
    public static RList<ResourceDefinition> getLinkedURIs(ResourceDefinitionRoot root, AbstractIDENode node) {
        WList<ResourceDefinition> result = WList.of();

        NodeResolver projectResolver = node.getProjectNode().getNodeResolver();

        // Unlike createResourceDefinitionChildrenList, only direct children are examined here;
        // namespace folders are not descended into.
        node.getContentChildren().forEach(child -> {
            if (child instanceof RQLNamespaceResourceWrapper) {
                // Wrappers are swapped for their original before the type check, so a wrapper
                // whose original is not a ResourceDefinition is dropped.
                child = (AbstractIDENode) ((RQLNamespaceResourceWrapper) child).getOriginal(projectResolver);
            }
            if (!(child instanceof ResourceDefinition)) {
                return;
            }
            ResourceDefinition resourceDef = (ResourceDefinition) child;

            // skip nodes that are no longer alive
            if ((child instanceof AbstractIDENode) && !child.getLifeCycleState().isAlive()) {
                return;
            }

            // filter dummy URIs ending with a wildcard
            if (root.getURIPath(resourceDef).endsWith("%")) {
                return;
            }

            result.inject(resourceDef);
        });

        return result;
    }

    /** @return a built URI path for the given resource definition. */
    public static URIPath getURIPath(IDEResourceDefinition resourceDefinition, URIContext context) {
        // Segments are collected leaf first, and each dynamic ancestor is inserted at index 0, so
        // the final order runs from root to leaf.
        List<URIPathSegment> pathSegments = new ArrayList<>();
        pathSegments.add(buildPathSegment(resourceDefinition, context));
        AbstractURIPathSegmentNode dynamicParent = findDynamicAncestorSegment((IDENode) resourceDefinition, context);
        while (dynamicParent != null) {
            // Only dynamic segment ancestors contribute; static levels between them add nothing to
            // the path.
            pathSegments.add(0, buildPathSegment((IDEResourceDefinition) dynamicParent, context));
            // The next search starts above the ancestor just added, so each dynamic ancestor is
            // visited once and the loop ends at the top.
            dynamicParent = findDynamicAncestorSegment(dynamicParent, context);
        }
        return URIPath.valueOf(pathSegments.toArray(new URIPathSegment[pathSegments.size()]));
    }

    /** @return an iterable of resource definitions of the specified node's hierarchy. */
    public static ObjectIterable<ResourceDefinition> getResourceDefinitionTreeIterable(
        ResourceDefinitionRoot root,
        AbstractIDENode node) {
        // Recurses depth-first: each linked definition is followed directly by its own subtree,
        // with the same wildcard and liveness filters at every level.
        return getLinkedURIs(root, node)
            .filter(AbstractIDENode.class::isInstance)
            .flatMap(resourceDef -> ObjectIterable.of(resourceDef)
                .followedBy(getResourceDefinitionTreeIterable(root, (AbstractIDENode) resourceDef)));
    }

    /**
     * Truncates the version segment of the URI in case it is provided.
     *
     * <p>
     * If the path consists of exactly three segments and the last one is a positive integer, that last segment is
     * removed from the path.
     * </p>
     *
     * @param uri The uri object with potential version segment in its path.
     * @return A URI object with stripped version segment.
     */
    public static URI truncateVersionFromURI(@NotNull final URI uri) {
        URI withoutVersionInPath = uri;

        URIPathSegment[] pathSegments = uri.getPath().getPathSegments();

        // Only a path of exactly three segments is considered; for example a/b/2 becomes a/b,
        // while a/2 or a/b/c/2 are returned unchanged.
        if (pathSegments.length == 3) {
            // we assume that the last path segment is always the version
            final String versionValue = pathSegments[pathSegments.length - 1].stringValue();
            // The last segment is parsed with Integer.valueOf; a non-numeric third segment counts
            // as NIL, so the URI is kept.
            Int32 version;
            try {
                version = Int32.valueOf(Integer.valueOf(versionValue));
            } catch (NumberFormatException e) {
                version = Int32.NIL;
            }

            // Zero and negative values leave the URI untouched; only a positive version is
            // stripped.
            if (!version.isNIL() && version.intValue() > 0) {
                pathSegments = Arrays.copyOfRange(pathSegments, 0, pathSegments.length - 1);
                final URIPath path = URIPath.valueOf(pathSegments);
                // Scheme, authority, query and fragment are carried over, so only the path
                // changes.
                withoutVersionInPath =
                    URI.valueOf(uri.getScheme(), uri.getAuthority(), path, uri.getQuery(), uri.getFragment());
            }
        }

        return withoutVersionInPath;
    }

    private static AbstractURIPathSegmentNode findDynamicAncestorSegment(IDENode node, URIContext context) {
        // Uses the context's parent relation rather than node.getParent(), so the walk follows
        // whatever hierarchy the context defines.
        for (IDENode test = context.getParent(node); test != null; test = context.getParent(test)) {
            if (test instanceof AbstractURIPathSegmentNode && ((AbstractURIPathSegmentNode) test).isDynamic()) {
                return (AbstractURIPathSegmentNode) test;
            }
        }
        return null;
    }

    private static URIPathSegment buildPathSegment(IDEResourceDefinition resourceDefinition, URIContext context) {
        URIPathSegment pathSegment = context.getURIPathSegment(resourceDefinition);
        IDENode parent = findResourceDefinitionAncestor((AbstractIDENode) resourceDefinition, context);
        // Only a dynamic definition with a distinct definition ancestor gets the parent's segment
        // joined in front with a slash.
        if (resourceDefinition.isDynamic() && parent != null && parent != resourceDefinition) {
            // Two dynamic levels in a row are left separate; the outer one is added later as its
            // own segment by getURIPath.
            if (((IDEResourceDefinition) parent).isDynamic()) {
                // no need to prepend dynamic direct parent
                return pathSegment;
            }
            // prepend the path segment of the parent resource definition
            String parentPath = context.getURIPathSegment((IDEResourceDefinition) parent).stringValue();
            // For example parent "orders" and dynamic child "{id}" give the single segment
            // "orders/{id}".
            return URIPathSegment.valueOf(parentPath + "/" + pathSegment.stringValue());
        }
        return pathSegment;
    }

    private static IDENode findResourceDefinitionAncestor(AbstractIDENode abstractIDENode, URIContext context) {
        for (IDENode test = context.getParent(abstractIDENode); test != null; test = context.getParent(test)) {
            if (test instanceof ResourceDefinition) {
                return test;
            }
        }
        return null;
    }

    private static boolean hasMultipleDynamicChildren(IDENode elementNode) {
        int dynamicNodeCount = 0;
        for (Iterator<?> iterator = elementNode.getChildrenIterator(); iterator.hasNext();) {
            IDENode node = (IDENode) iterator.next();
            if (node instanceof ResourceDefinition && ((ResourceDefinition) node).isDynamic()) {
                // Returns as soon as a second dynamic ResourceDefinition child is seen; one or
                // none gives false.
                if (++dynamicNodeCount > 1) {
                    return true;
                }
            }
        }
        return false;
    }

}
