/*
 * Utilities that locate, enumerate and count paths through nested data structure entries, where an
 * entry whose type builder resolves to an IDEDataStructure has that structure's entries as
 * children. findEntryPath and getDataStructureEntries start from the node's top-level entries and
 * recurse through the private helpers findPathFrom and flattenEntryPaths, resolving each level's
 * type through the given NodeResolver. The helpers toUUIDPaths, containsPath and haveEqualMembers
 * turn entry paths into UUID lists and compare them by position, so a set of enumerated paths can
 * be checked against a requested one.
 */
package com.calnolio.common.ide.nodes.rest.util;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructure;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.resources.AbstractRoleOperationsResourceNode;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import ln.base_data.other.UUID;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class RQLDataStructureEntryUtil {

  private RQLDataStructureEntryUtil() {
    assert false: "snh - private constructor should never be called";
  }

  /**
   * Tries each top-level entry as the start of the UUID path and returns a matching path, or an
   * empty list when no top-level entry leads to the full path.
   */
  public static List<IDEDataStructureEntry> findEntryPath( List<UUID> uuidPath, AbstractRoleOperationsResourceNode node, NodeResolver nodeResolver ) { //TODO umbauen
    return node.getDataStructureEntries().stream()
      .map( entry -> findPathFrom( uuidPath, 0, entry, nodeResolver ) )
      .filter( path -> !path.isEmpty() )
      .findAny()
      .orElse( Collections.emptyList() );
  }

  public static List<List<IDEDataStructureEntry>> getDataStructureEntries( AbstractRoleOperationsResourceNode node, NodeResolver nodeResolver ) {
    return node.getDataStructureEntries().stream()
      .flatMap( entry -> flattenEntryPaths( entry, nodeResolver ) )
      .collect( Collectors.toList() );
  }

  /**
   * Requires every path to be non-empty, since only its last entry is inspected. An array entry
   * adds one and a non-structure entry adds one, so these cases count differently: an array of
   * scalars counts 2, a plain scalar 1, an array of structures 1, and a plain structure 0.
   */
  public static int getNumberOfAccessiblePaths( List<List<IDEDataStructureEntry>> entryPaths, NodeResolver nodeResolver ) {
    int numberOfAccessible = 0;
    for ( List<IDEDataStructureEntry> path : entryPaths ) {
      IDEDataStructureEntry entry = path.get( path.size() - 1 );
      if ( entry.isArray() ) {
        numberOfAccessible++;
      }
      if ( !isDataStructure( entry, nodeResolver ) ) {
        numberOfAccessible++;
      }
    }
    return numberOfAccessible;
  }

  public static boolean containsPath( List<List<UUID>> testedPaths, List<UUID> requestedPath ) {
    return testedPaths.stream().anyMatch( path -> haveEqualMembers( path, requestedPath ) );
  }

  /**
   * Equality is positional, so [a,b] and [b,a] are different; lists of different length fail
   * before any element is compared.
   */
  public static <T> boolean haveEqualMembers( @NotNull List<T> list1, @NotNull List<T> list2 ) {
    return list1.size() == list2.size()
      && IntStream.range( 0, list1.size() )
      .allMatch( i -> Util.equals( list1.get( i ), list2.get( i ) ) );
  }

  public static boolean isDataStructure( IDEDataStructureEntry entry, NodeResolver nodeResolver ) {
    RepositoryTypeBuilder typeBuilder = entry.getTypeBuilder();
    return typeBuilder != null && typeBuilder.getTypeSource( nodeResolver ) instanceof IDEDataStructure;
  }

  public static List<List<UUID>> toUUIDPaths( List<List<IDEDataStructureEntry>> entryPaths ) {
    return toUUIDPaths( entryPaths, path -> true );
  }

  public static List<List<UUID>> toUUIDPaths( List<List<IDEDataStructureEntry>> entryPaths, Predicate<List<IDEDataStructureEntry>> filterPredicate ) {
    return entryPaths.stream()
      .filter( filterPredicate )
      .map( path -> path.stream().map( IDEDataStructureEntry::getUUID ).collect( Collectors.toList() ) )
      .collect( Collectors.toList() );
  }

  /**
   * Walks down one level per UUID, matching entry against uuidPath[index]. For example, with
   * [a,b], entry a matches at index 0 and is not last, so its structure's children are searched
   * for b at index 1; child b returns [b], and the result is [a,b]. An empty list means no match,
   * including for an empty uuidPath.
   */
  private static List<IDEDataStructureEntry> findPathFrom( List<UUID> uuidPath, int index, IDEDataStructureEntry entry, NodeResolver nodeResolver ) {
    if ( uuidPath.size() == index ) { /* are we already at the end? */
      return Collections.emptyList();
    } else if ( !entry.getUUID().equals( uuidPath.get( index ) ) ) { /* is it not the right entry? */
      return Collections.emptyList();
    } else if ( uuidPath.size() == index + 1 ) { /* it is the entry we are looking for */
      return Collections.singletonList( entry );
    } else {
      RepositoryTypeBuilder typeBuilder = entry.getTypeBuilder();
      if ( typeBuilder != null ) {
        Object typeSource = typeBuilder.getTypeSource( nodeResolver );
        if ( typeSource instanceof IDEDataStructure ) {
          // The first child that yields a non-empty subpath wins; later children are not tried.
          for ( IDEDataStructureEntry subEntry : ( (IDEDataStructure) typeSource ).getDataStructureEntries() ) {
            List<IDEDataStructureEntry> subPath = findPathFrom( uuidPath, index + 1, subEntry, nodeResolver );
            if ( !subPath.isEmpty() ) {
              List<IDEDataStructureEntry> path = new ArrayList<>();
              path.add( 0, entry );
              path.addAll( subPath );
              return path;
            }
          }
        }
      }
      return Collections.emptyList();
    }
  }

  /**
   * Yields the entry on its own and then, in pre-order, every path below it with the entry
   * prefixed. A structure A with scalar child B and structure child C holding D gives [A], [A,B],
   * [A,C], [A,C,D].
   */
  private static Stream<List<IDEDataStructureEntry>> flattenEntryPaths( IDEDataStructureEntry entry, NodeResolver nodeResolver ) {
    RepositoryTypeBuilder typeBuilder = entry.getTypeBuilder();
    if ( typeBuilder != null ) {
      Object typeSource = typeBuilder.getTypeSource( nodeResolver );
      if ( typeSource instanceof IDEDataStructure ) {
        return Stream.concat(
          Stream.of( new ArrayList<>( Collections.singletonList( entry ) ) ), /* entry alone */
          ( ( IDEDataStructure ) typeSource ).getDataStructureEntries().stream() /* plus all possible paths from children, prefixed with entry */
            .flatMap( childEntry -> flattenEntryPaths( childEntry, nodeResolver ) )
            .map( path -> {
              // The prefix is inserted into the child's list in place, so every path must be a
              // mutable ArrayList; a singletonList would throw UnsupportedOperationException here.
              path.add( 0, entry );
              return path;
            } ) );
      }
    }
    // An entry with no type builder, or whose type is not a data structure, is a leaf path.
    return Stream.of( new ArrayList<>( Collections.singletonList( entry ) ) );
  }

}
