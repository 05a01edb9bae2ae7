/*
 * Keeps the editor's comments on instance document fields in memory, grouped per concept element,
 * and records which keys changed so getCommentsForPersistence can return only changed entries.
 * Every lookup, store, removal and change mark first passes the key through normalizeKey, so
 * detail outline rows resolve to their origin key or to an interned ReferenceDetailOutlineKey. A
 * reverse index, dependentKeys, records which commented keys relate to a given key, and that index
 * produces the INHERIT_COMMENT state. Removing or re-keying rows parks comments in three pending
 * maps, and doUpdateForValueEntries must run afterwards to store them under their new keys.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AbstractAdditionalChildrenValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentComment;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorAccountEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AccountChildKey;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import ln.base_data.other.UUID;
import ln.base_data.text.NameData;
import ln.base_data.time.interval.UTC_Interval;
import ln.base_data.time.point.UTC;
import ln.base_util.IteratorUtil;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager.createFieldKey;

/**
 * handles the comments in the instance document.
 */
public class InstanceDocumentCommentManager {

   /**
    * Marker placed in findRelatedKeys' list of detail outline indexes for value-transaction rows.
    * A combination carrying it, on a value-transaction element, is replaced by the index of the
    * row's transaction currency instead of becoming a key with this index.
    */
   private static final int ACCOUNT_SENTINEL_INDEX = -10;

   /**
    * Passed as the fourth superclass constructor argument of every ReferenceDetailOutlineKey, so
    * all reference keys share it and differ only in their other fields and their origin.
    */
   private static int referenceKeyType = -42;

   /**
    * Normalized keys touched since the last load or clearChangedKeys. markChanged adds to it only
    * while trackChanges is true, whereas takeOverComments adds raw keys directly when its own flag
    * asks for it.
    */
   private final Set<FieldKey> changedKeys = new HashSet<>();

   /**
    * Primary store mapping a concept element to its normalized field keys and their comments;
    * removeComment and removeCommentsForDimensions drop inner maps that become empty.
    */
   private final Map<ConceptElement, Map<FieldKey, InstanceDocumentComment>> commentsByElement = new HashMap<>();

   /**
    * Interning table for reference keys: an origin key maps to a map whose key and value are the
    * same canonical instance, so an equal reference key built later resolves to the instance
    * already stored. prepareForUpdateValueEntry also uses it to find every reference key of an
    * origin that is being re-keyed.
    */
   private HashMap<FieldKey, HashMap<ReferenceDetailOutlineKey, ReferenceDetailOutlineKey>> referenceKeys = new HashMap<>();

   /**
    * Reverse index from a normalized related key to the keys that have a comment and list it in
    * findRelatedKeys; a non-empty set makes hasComment answer INHERIT_COMMENT and makes
    * getCommentKeys include those comments.
    */
   private final Map<FieldKey, Set<FieldKey>> dependentKeys = new HashMap<>();
   /**
    * Stored as the author of comments added or updated through this manager.
    */
   private final long userId;

   /**
    * COMMENT when the key itself has a comment, INHERIT_COMMENT when only a dependent key has one,
    * NONE otherwise.
    */
   public static enum CommentState {NONE, INHERIT_COMMENT, COMMENT}

   private final InstanceDocumentValueManager valueManager;
   /**
    * Comments taken off by prepareForUpdateValueEntry, already keyed by the new field key, waiting
    * for doUpdateForValueEntries.
    */
   private final Map<FieldKey, InstanceDocumentComment> pendingValueComments = new HashMap<>();
   /**
    * Transaction currency and account row comments parked while rows are removed or re-keyed;
    * doUpdateForValueEntries re-attaches them only if the row still exists.
    */
   private final Map<FieldKey, InstanceDocumentComment> detailRowComments = new HashMap<>();
   /**
    * Reference key comments rebuilt against the new origin in prepareForUpdateValueEntry;
    * doUpdateForValueEntries interns and stores them.
    */
   private final Map<ReferenceDetailOutlineKey, InstanceDocumentComment> referenceComments = new HashMap<>();

   /**
    * When false, markChanged records nothing; setTrackChanges switches it.
    */
   private boolean trackChanges = true;

   //
   // Initialization
   //

   protected InstanceDocumentCommentManager(Map<FieldKey, InstanceDocumentComment> comments,
         long userId, InstanceDocumentValueManager valueManager) {
      this.userId = userId;
      // valueManager must be assigned before loadComments, because normalizeKey and
      // findRelatedKeys read the taxonomy cache and value entries through it.
      this.valueManager = valueManager;

      loadComments(comments);
   }

   public boolean hasComments() {
      // Checks only the outer map, so an element entry with an empty inner map still counts.
      return !commentsByElement.isEmpty();
   }

   public Set<FieldKey> getChangedKeys() {
      // A read-only view over the live set, so later changes show through it.
      return Collections.unmodifiableSet(changedKeys);
   }

   /**
    * clear all present comments, used for preview data creation
    */
   public void clearAllCommentsForPreview() {
      // Only the comment store and the dependency index are cleared; changedKeys, referenceKeys
      // and the pending maps keep their contents.
      commentsByElement.clear();
      dependentKeys.clear();
   }

   /**
    * Static and shared by all managers; entries are only ever added.
    */
   private final static Map<Long, String> userNameCache = new HashMap<>();

   public static String toUserName(long userId) {
      // Resolves through ExternalAccessManager with the DEFAULT identifiable key. When no name
      // data comes back, the empty string is cached as well, so later calls for that user do not
      // ask again.
      String name = userNameCache.get(userId);
      if (name == null) {
         NameData nameData = ExternalAccessManager.getInstance().getIdentifiableName(ExternalAccessManager.IdentifiableKey.DEFAULT, userId);
         name = nameData != null ? nameData.getGlobalName().stringValue() : "";
         userNameCache.put(userId, name);
      }
      return name;
   }

   /**
    * Builds one CommentKey per comment of the key itself, then one per comment of each dependent
    * key. The index is the position in the list of the key the CommentKey names, which is what the
    * getters and deleteComment use. With an interval, comments outside it are skipped but the
    * indexes remain list positions: if only the comment at position 2 of three falls inside, a
    * single key with index 2 results.
    */
   public List<CommentKey> getCommentKeys(FieldKey fieldKey, @Nullable UTC_Interval utcInterval) {
      final InstanceDocumentComment comment = findComment(fieldKey);
      List<CommentKey> result = new ArrayList<>();
      if (comment != null) {
         final List<InstanceDocumentComment.Comment> comments = comment.getComments();
         for (int i = 0; i < comments.size(); ++i) {
            if (utcInterval == null || utcInterval.contains(comments.get(i).getTime()))
               result.add(new CommentKey(fieldKey, i, comments.get(i).isTransactionCurrencyComment()));
         }
      }
      // getDependentKeys normalizes the key before the lookup.
      final Set<FieldKey> relatedKeys = getDependentKeys(fieldKey);
      if (!relatedKeys.isEmpty()) {
         // collect comments of related fields
         for (FieldKey relatedKey : relatedKeys) {
            // Only the dependent's own comment is read; its own dependents are not followed, so
            // just one level is collected.
            final InstanceDocumentComment relatedComment = findComment(relatedKey);
            if (relatedComment != null) {
               final List<InstanceDocumentComment.Comment> comments = relatedComment.getComments();
               for (int i = 0; i < comments.size(); ++i) {
                  if (utcInterval == null || utcInterval.contains(comments.get(i).getTime()))
                     result.add(new CommentKey(relatedKey, i, comments.get(i).isTransactionCurrencyComment()));
               }
            }
         }
      }
      return result;
   }

   //
   // View Access
   //

   public String getCurrentUser() {
      return InstanceDocumentCommentManager.toUserName(userId);
   }

   /**
    * Each getter resolves the comment again through findComment on the key's field key and returns
    * the empty string (UTC.NIL for the timestamp) when none exists.
    */
   public String getUser(CommentKey triple) {
      final InstanceDocumentComment comment = findComment(triple.getFieldKey());
      return comment != null ? toUserName(comment.getComment(triple.getCommentIndex()).getUser()) : "";
   }

   @NotNull
   public UTC getTimeStamp(CommentKey triple) {
      final InstanceDocumentComment comment = findComment(triple.getFieldKey());
      return comment != null ? comment.getComment(triple.getCommentIndex()).getTime() : UTC.NIL;
   }

   public String getValue(CommentKey triple) {
      final InstanceDocumentComment comment = findComment(triple.getFieldKey());
      return comment != null ? comment.getComment(triple.getCommentIndex()).getValueWithDetail() : "";
   }

   public String getTransactionCurrencyValue(CommentKey triple) {
      final InstanceDocumentComment comment = findComment(triple.getFieldKey());
      return comment != null ? comment.getComment(triple.getCommentIndex()).getTransactionCurrencyValueWithDetail() : "";
   }

   public String getComment(CommentKey triple) {
      final InstanceDocumentComment comment = findComment(triple.getFieldKey());
      return comment != null ? comment.getComment(triple.getCommentIndex()).getComment() : "";
   }

   /**
    * A null code gives NONE, a code equal to the UI locale's debit code gives DEBIT, and any other
    * string, including the empty one, gives CREDIT.
    */
   public InstanceDocumentComment.CommentDebitCredit calculateDebitCredit(String debitCredit) {
      if (debitCredit == null)
         return InstanceDocumentComment.CommentDebitCredit.NONE;
      return
            debitCredit.equals(UILocaleManager.getUIDebitCreditCode().getDebitCode())
                  ? InstanceDocumentComment.CommentDebitCredit.DEBIT
                  : InstanceDocumentComment.CommentDebitCredit.CREDIT;
   }

   /**
    * Does nothing when no comment exists for the key; otherwise it passes the whole CommentKey and
    * this manager's user to the comment, fires the event and marks the key.
    */
   public void updateComment(CommentKey triple, String commentString) {
      final InstanceDocumentComment comment = findComment(triple.getFieldKey());
      if (comment != null) {
         comment.updateComment(triple, commentString, this.userId);
         valueManager.fireCommentChanged();
         markChanged(triple.getFieldKey());
      }
   }

   /**
    * Groups the keys per field key so that each comment is edited in one pass.
    */
   public void deleteComment(List<CommentKey> triples) {
      Map<FieldKey, List<CommentKey>> mapTriples = new HashMap<>();
      for (CommentKey triple : triples) {
         mapTriples.computeIfAbsent(triple.getFieldKey(), key -> new ArrayList<>()).add(triple);
      }
      for (FieldKey key : mapTriples.keySet()) {
         List<CommentKey> triplesSingle = mapTriples.get(key);
         // sort by higher index first
         triplesSingle.sort((t1, t2) -> t2.getCommentIndex() - t1.getCommentIndex());
         final InstanceDocumentComment comment = findComment(key);
         // The key is marked even when no comment is found, so persistence reports it with a null
         // comment.
         markChanged(key);
         if (comment != null) {
            for (CommentKey triple : triplesSingle) {
               comment.deleteComment(triple.getCommentIndex());
            }
            if (comment.getComments().isEmpty()) {
               // if a detail row has no comments anymore, it must be removed from the hierachy
               this.removeCommentWithChildren(key);
               // Only detail rows (index above NO_ROW_VALUE) are compacted; rows after the emptied
               // one move up by one index.
               if (key.getDetailOutlineIndex() > ValueKey.NO_ROW_VALUE)
                  shiftDetailRows(key);
            }
         }
      }
      // Fired once after all groups have been handled.
      valueManager.fireCommentChanged();
   }

   @Nullable
   public String getAllComments(FieldKey fieldKey) {
      final InstanceDocumentComment comment = findComment(fieldKey);
      if (comment != null)
         return comment.getCommentAsString(true, true);
      return null;
   }

   @Nullable
   public String getAllCommentsForDetailOutlineRow(FieldKey fieldKey, boolean transactionCurrency) {
      final InstanceDocumentComment comment = findComment(fieldKey);
      if (comment == null)
         return null;
      // transactionCurrency and its negation are passed as the two filter flags, so exactly one of
      // them is set.
      return comment.getCommentAsString(
            transactionCurrency,
            !transactionCurrency
      );
   }

   public CommentState hasComment(FieldKey fieldKey) {
      // An own comment wins over dependents; any non-empty dependent set gives INHERIT_COMMENT
      // without checking the dependents' comments.
      if (findComment(fieldKey) != null)
         return CommentState.COMMENT;
      if (!getDependentKeys(fieldKey).isEmpty()) {
         // a related field has a comment
         return CommentState.INHERIT_COMMENT;
      }
      return CommentState.NONE;
   }

   public CommentState hasCommentForDetailOutlineRow(FieldKey fieldKey, boolean transactionCurrency) {
      final InstanceDocumentComment comment = findComment(fieldKey);
      if (comment != null && comment.hasCommentFiltered(transactionCurrency))
         return CommentState.COMMENT;
      if (!getDependentKeys(fieldKey).isEmpty()) {
         // a related field has a matching comment
         if (getDependentKeys(fieldKey).stream().anyMatch(p -> {
            InstanceDocumentComment dependentComment = findComment(p);
            if (dependentComment == null)
               return false;
            return dependentComment.hasCommentFiltered(transactionCurrency);
         }))
            return CommentState.INHERIT_COMMENT;
      }
      return CommentState.NONE;
   }


   //
   // Changes
   //

   public void reset(Map<FieldKey, InstanceDocumentComment> comments) {
      // loadComments also clears changedKeys and the reference tables before the new comments are
      // stored.
      loadComments(comments);
      valueManager.fireCommentChanged();
   }

   public void replaceComment(FieldKey fieldKey, @Nullable InstanceDocumentComment comment) {
      // A null comment removes the stored comment and its dependency registrations. Otherwise the
      // comment is stored under the normalized key and registered; this path fires no change
      // event.
      if (comment == null)
         removeCommentWithChildren(fieldKey);
      else {
         ConceptElement element = fieldKey.getConceptElement(valueManager.getTaxonomyCache());
         commentsByElement.computeIfAbsent(element, ignored -> new HashMap<>()).put(normalizeKey(fieldKey), comment);
         registerDependents(fieldKey);
         markChanged(fieldKey);
      }
   }

   /**
    * Removes every comment whose dimension key contains any of the given UUIDs, marks each removed
    * key and drops element maps that become empty. Dependency registrations are left in place and
    * no event is fired.
    */
   void removeCommentsForDimensions(Set<UUID> dimKeys) {
      if (!dimKeys.isEmpty()) {
         Set<ConceptElement> emptyMaps = new HashSet<>();
         for (Entry<ConceptElement, Map<FieldKey, InstanceDocumentComment>> mapEntry : commentsByElement.entrySet()) {
            // Keys are collected first and removed afterwards, because removing from the key set
            // while iterating it would throw ConcurrentModificationException; emptied elements are
            // handled the same way.
            Set<FieldKey> fieldkeyToRemove = new HashSet<>();
            for (FieldKey fieldKey : mapEntry.getValue().keySet()) {
               if (fieldKey.getDimensionKey() == null)
                  // no dimension -> retain
                  continue;
               if (fieldKey.getDimensionKey().stream().anyMatch(dimKeys::contains)) {
                  // found comment to remove
                  fieldkeyToRemove.add(fieldKey);
               }
            }
            for (FieldKey key : fieldkeyToRemove) {
               mapEntry.getValue().remove(key);
               markChanged(key);
            }
            if (mapEntry.getValue().isEmpty())
               emptyMaps.add(mapEntry.getKey());
         }
         for (ConceptElement element : emptyMaps) {
            commentsByElement.remove(element);
         }
      }
   }

   // removes or shifts the comments of a field key that is about to be removed
   public void prepareForRemoveEntryAndChildren(FieldKey fieldKey) {
      // The branches below are chosen by which parts of the key are set: with none set, the whole
      // element is gone; with only a row index, later rows shift up; with a dimension but no
      // account, the dimension node is cleared, or its rows shift when a row index is given. Keys
      // with an account filter are accepted only as rows and change nothing here.
      if (commentsByElement.isEmpty())
         // no comments, don't try to update them
         return;
      ConceptElement element = fieldKey.getConceptElement(valueManager.getTaxonomyCache());
      if (fieldKey.getDimensionKey() == null
            && fieldKey.getAccountChildFilter() == null
            && fieldKey.getDetailOutlineIndex() == ValueKey.NO_ROW_VALUE
      ) {
         // remove all comments (whole element was removed)
         Map<FieldKey, InstanceDocumentComment> map = commentsByElement.get(element);
         if (map != null) {
            // The key set is copied because removeCommentWithChildren removes entries from this
            // same map.
            for (FieldKey curFieldKey : new HashSet<>(map.keySet())) {
               markChanged(curFieldKey);
               removeCommentWithChildren(curFieldKey);
            }
         }
      } else if (fieldKey.getDimensionKey() == null
            && fieldKey.getAccountChildFilter() == null
            && fieldKey.getDetailOutlineIndex() != ValueKey.NO_ROW_VALUE
      ) {
         // detail position-outline row was removed
         shiftDetailRows(fieldKey);
      } else if (fieldKey.getDimensionKey() == null
            && fieldKey.getAccountChildFilter() != null
      ) {
         // account row removed
         if (fieldKey.getDetailOutlineIndex() == ValueKey.NO_ROW_VALUE) {
            // An account row key without a row index cannot be removed through this method.
            throw new IllegalArgumentException("snh deleting of key not supported:" + fieldKey);
         }
      } else if (fieldKey.getDimensionKey() != null
            && fieldKey.getAccountChildFilter() == null
      ) {
         if (fieldKey.getDetailOutlineIndex() == ValueKey.NO_ROW_VALUE) {
            // Account child comments exist only for elements with a detail outline, so the
            // clearing step is skipped for the others.
            if (element.getDetailOutline() != null) {
               clearAccountChildComments(fieldKey);
            }
            removeCommentWithChildren(fieldKey);
         } else {
            shiftDetailRows(fieldKey);
         }
      } else if (fieldKey.getDimensionKey() != null
            && fieldKey.getAccountChildFilter() != null) {
         if (fieldKey.getDetailOutlineIndex() == ValueKey.NO_ROW_VALUE) {
            throw new IllegalArgumentException("snh deleting of key not supported:" + fieldKey);
         }
      }
   }


   void setTrackChanges(boolean trackChanges) {
      // Affects markChanged only; takeOverComments follows its own trackChange flag instead.
      this.trackChanges = trackChanges;
   }

   void clearChangedKeys() {
      this.changedKeys.clear();
   }

   public void removeChangedKey(FieldKey fieldKey) {
      this.changedKeys.remove(fieldKey);
   }

   /**
    * Copies another document's comments, keyed by element UUID, into this manager. putAll
    * overwrites comments already stored under equal keys, and these keys are not normalized. Each
    * key in referenceCommentFieldKeys must be a ReferenceDetailOutlineKey present in
    * otherComments, or the cast or the map lookup fails.
    */
   public void takeOverComments(ConceptElement element,
         Map<UUID, Map<FieldKey, InstanceDocumentComment>> otherComments,
         Set<FieldKey> referenceCommentFieldKeys, boolean trackChange
   ) {
      if (otherComments.get(element.getUUID()) != null) {
         // Adds the source's comments to the element's own, as takeOverDimensionKeyComments does.
         commentsByElement.computeIfAbsent(element, c -> new HashMap<>()).putAll(otherComments.get(element.getUUID()));
         otherComments.get(element.getUUID()).keySet().forEach(key -> {
            registerDependents(key);
            if (trackChange)
               this.changedKeys.add(key);
         });
      }
      if (referenceCommentFieldKeys != null) {
         for (FieldKey fieldKey : referenceCommentFieldKeys) {
            // otherComments must hold a map for the key's element UUID; otherwise the first get
            // returns null and the chained get throws NullPointerException.
            InstanceDocumentComment comment = otherComments.get(fieldKey.getConceptElementUUID()).get(fieldKey);
            // Interning makes an equal reference key built later resolve to the instance stored
            // here.
            ReferenceDetailOutlineKey refKey = internReferenceKey((ReferenceDetailOutlineKey) fieldKey);
            Map<FieldKey, InstanceDocumentComment> commentByRef = commentsByElement.computeIfAbsent(refKey.getConceptElement(valueManager.getTaxonomyCache()), k -> new HashMap<>());
            commentByRef.put(refKey, comment);
            registerDependents(fieldKey);
            // Here the event fires once per reference key, not once per call.
            valueManager.fireCommentChanged();
            if (trackChange)
               this.changedKeys.add(fieldKey);
         }
      }
   }

   /**
    * Takes over only those comments whose dimension key list equals fromDimensionKey, in the same
    * order, since List.equals is used; keys without a dimension are skipped. Reference keys are
    * filtered by the dimension key of their origin. The element map is created even when nothing
    * matches, and changedKeys is not updated.
    */
   public void takeOverDimensionKeyComments(ConceptElement concept, List<UUID> fromDimensionKey,
         Map<UUID, Map<FieldKey, InstanceDocumentComment>> comments, Set<FieldKey> referenceComments) {
      final Map<FieldKey, InstanceDocumentComment> commentMap
            = this.commentsByElement.computeIfAbsent(concept, c -> new HashMap<>());
      if (comments.get(concept.getUUID()) != null) {
         // filter by dim
         for (Entry<FieldKey, InstanceDocumentComment> fieldKeyInstanceDocumentCommentEntry : comments.get(concept.getUUID()).entrySet()) {
            if (fieldKeyInstanceDocumentCommentEntry.getKey().getDimensionKey() == null)
               continue;
            if (!fieldKeyInstanceDocumentCommentEntry.getKey().getDimensionKey().equals(fromDimensionKey))
               continue;
            commentMap.put(fieldKeyInstanceDocumentCommentEntry.getKey(), fieldKeyInstanceDocumentCommentEntry.getValue());
            registerDependents(fieldKeyInstanceDocumentCommentEntry.getKey());
         }
      }
      if (referenceComments != null) {
         for (FieldKey fieldKey : referenceComments) {
            // The private origin field of the nested class can be read directly from the outer
            // class.
            FieldKey origin = ((ReferenceDetailOutlineKey) fieldKey).origin;
            if (origin.getDimensionKey() == null)
               continue;
            if (!origin.getDimensionKey().equals(fromDimensionKey))
               continue;
            InstanceDocumentComment comment = comments.get(fieldKey.getConceptElementUUID()).get(fieldKey);
            ReferenceDetailOutlineKey refKey = internReferenceKey((ReferenceDetailOutlineKey) fieldKey);
            Map<FieldKey, InstanceDocumentComment> commentByRef = commentsByElement.computeIfAbsent(refKey.getConceptElement(valueManager.getTaxonomyCache()), k -> new HashMap<>());
            commentByRef.put(refKey, comment);
            registerDependents(fieldKey);
         }
      }
      valueManager.fireCommentChanged();
   }

   /**
    * Removes the comments of every detail row of the key's node. When the outline carries account
    * information, it gathers the account child keys of rows that are account entries. For each
    * account left with fewer than two rows, it then removes all comments filtered to that account.
    */
   private void clearAccountChildComments(FieldKey fieldKey) {
      ConceptElement element = fieldKey.getConceptElement(valueManager.getTaxonomyCache());
      boolean detailOutline = element.getDetailOutline() != null && element.getDetailOutline().containsAccountInformation();
      Set<AccountChildKey> keysToDelete = new HashSet<>();
      for (FieldKey key : valueManager.read().getOrCreateDetailRowKeys(fieldKey)) {
         removeCommentWithChildren(key);
         if (detailOutline) {
            InstanceDocumentEntry entry = valueManager.getFieldEntry(key);
            if (entry instanceof InstanceDocumentEditorAccountEntry)
               keysToDelete.add(((InstanceDocumentEditorAccountEntry) valueManager.getFieldEntry(key)).getAccountChildKey());
         }
      }
      // remove the comments of account rows with less than two detail outline rows
      for (AccountChildKey accountChildKey : keysToDelete) {
         final FieldKey compareKey = InstanceDocumentValueManager.createFieldKey(element, accountChildKey, fieldKey.getDimensionKey());
         int accountEntryCount = valueManager.read().getDetailOutlineRowCount(compareKey);
         // The row count is taken from the value manager at this point: a count of 1 drops that
         // account's comments, while a count of 2 keeps them.
         if (accountEntryCount < 2) {
            forEachCommentOf(compareKey.getConceptElement(valueManager.getTaxonomyCache()), key -> {
               if (key.getAccountChildFilter() == null)
                  return;
               if (!key.getAccountChildFilter().equals(compareKey.getAccountChildFilter()))
                  return;
               removeCommentWithChildren(key);
            });
         }
      }
   }

   /**
    * Removes the comment of the removed row. For account or value-transaction outlines it parks
    * related row comments in detailRowComments, then moves the comments of later rows down by one
    * through prepareForUpdateValueEntry. For example, removing row 2 of rows 0 to 4 puts the
    * comments of rows 3 and 4 into pendingValueComments under indexes 2 and 3.
    */
   private void shiftDetailRows(FieldKey fieldKey) {
      removeCommentWithChildren(fieldKey);

      boolean transactions = fieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.VALUE_TRANSACTION;
      // The element must have a detail outline here, since getDetailOutline() is dereferenced
      // without a null check.
      if (fieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDetailOutline().containsAccountInformation() || transactions) {
         // remove the comments of the related rows and keep them for doUpdateForValueEntries
         for (FieldKey key : findRelatedKeys(fieldKey)) {
            // For account outlines, only keys carrying an account filter are parked;
            // value-transaction outlines park every related key.
            if (key.getAccountChildFilter() == null && !transactions)
               continue;
            InstanceDocumentComment comment = removeCommentWithChildren(key);
            if (comment != null) {
               this.detailRowComments.put(key, comment);
            }
         }
      }

      // move the comments of all following detail rows up by one
      List<FieldKey> fieldKeys = this.valueManager.read().getOrCreateDetailRowKeys(createFieldKey(
            fieldKey.getConceptElementUUID(), fieldKey.getAccountChildFilter(), fieldKey.getDimensionKey()));
      for (FieldKey key : fieldKeys) {
         // The order of the loop does not matter: each comment is taken off at once, but it is
         // stored under its new index only later, so moving row 3 to 2 cannot overwrite a comment
         // that is still live.
         if (key.getDetailOutlineIndex() > fieldKey.getDetailOutlineIndex())
            this.prepareForUpdateValueEntry(key,
                  createFieldKey(key.getConceptElementUUID(), key.getAccountChildFilter(), key.getDimensionKey(), key.getDetailOutlineIndex() - 1));
      }
   }

   /**
    * removes the comment of the given key and its registrations at the related keys
    *
    * @param fieldKey field key to be removed
    * @return the removed comment
    */
   private InstanceDocumentComment removeCommentWithChildren(FieldKey fieldKey) {
      // Transaction comments of value-transaction outlines are moved into detailRowComments instead
      // of being dropped.
      boolean valueTransactionRow = fieldKey.getConceptElement(valueManager.getTaxonomyCache()) != null
            && fieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDetailOutline() != null
            && fieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.VALUE_TRANSACTION;
      // Returns null when nothing was stored for the key and the element is not a
      // value-transaction outline.
      InstanceDocumentComment comment = removeComment(fieldKey);

      InstanceDocumentComment commentWithChildren;
      // transaction comments are collected here and set later, in <code>doUpdateForValueEntries</code>
      if (comment != null || valueTransactionRow) {
         commentWithChildren = comment;
         // For value-transaction rows, the key's registrations at its related keys are dropped
         // even when no comment was stored.
         for (FieldKey key : findRelatedKeys(fieldKey)) {
            // remove dependencies
            removeDependency(key, fieldKey);
            if (valueTransactionRow) {
               InstanceDocumentComment dependendComment = removeComment(fieldKey);
               if (dependendComment != null) {
                  markChanged(fieldKey);
                  detailRowComments.put(key, dependendComment);
                  // remove dependencies of the keys related to the related key
                  for (FieldKey keyToDisplayOnly : findRelatedKeys(key)) {
                     removeDependency(keyToDisplayOnly, fieldKey);
                  }
               }
            }
         }
      } else {
         commentWithChildren = null;
      }
      return commentWithChildren;
   }

   /**
    * Works in three steps: the key's own comment goes into pendingValueComments under the new key;
    * reference keys whose origin is the old key are rebuilt with the new key as origin into
    * referenceComments; for account outlines, the comments of the entry's accounts are parked in
    * detailRowComments. Nothing is stored back until doUpdateForValueEntries runs.
    */
   public void prepareForUpdateValueEntry(FieldKey oldFieldKey, FieldKey newFieldKey) {
      // store old comment
      InstanceDocumentComment oldComment = removeCommentWithChildren(oldFieldKey);
      if (oldComment != null) {
         pendingValueComments.put(newFieldKey, oldComment);
         // Only the old key is marked here; the new key is marked when doUpdateForValueEntries
         // stores the comment.
         markChanged(oldFieldKey);
      }
      // Removing the entry also drops the interning table of the old origin; the rebuilt keys are
      // interned again in doUpdateForValueEntries.
      HashMap<ReferenceDetailOutlineKey, ReferenceDetailOutlineKey> keys = referenceKeys.remove(oldFieldKey);
      if (keys != null) {
         for (ReferenceDetailOutlineKey referenceDetailOutlineKey : keys.keySet()) {
            InstanceDocumentComment comment = removeCommentWithChildren(referenceDetailOutlineKey);
            ReferenceDetailOutlineKey newRefKey = new ReferenceDetailOutlineKey(
                  createFieldKey(
                        referenceDetailOutlineKey.getConceptElementUUID(),
                        referenceDetailOutlineKey.getAccountChildFilter(),
                        referenceDetailOutlineKey.getDimensionKey()
                  ), newFieldKey);
            if (comment != null)
               referenceComments.put(newRefKey, comment);
            // Marked even when no comment was found, so the old reference key is reported to
            // persistence.
            markChanged(referenceDetailOutlineKey);
         }
      }
      boolean accountRow = oldFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDetailOutline() != null
            && oldFieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDetailOutline().containsAccountInformation();
      if (accountRow) {
         InstanceDocumentEntry entry = valueManager.getFieldEntry(oldFieldKey);
         List<AccountChildKey> accountChildKeys = new ArrayList<>();
         // An entry with several account children contributes all of them; any other entry must be
         // an InstanceDocumentEditorAccountEntry, or the cast fails.
         if (entry instanceof AbstractAdditionalChildrenValueEntry) {
            accountChildKeys.addAll(((AbstractAdditionalChildrenValueEntry) entry).getAccountChildrenKeys());
         } else {
            accountChildKeys.add(((InstanceDocumentEditorAccountEntry) entry).getAccountChildKey());
         }
         for (AccountChildKey accountChildKey : accountChildKeys) {
            final FieldKey compareKey = InstanceDocumentValueManager.createFieldKey(oldFieldKey.getConceptElementUUID(), accountChildKey, oldFieldKey.getDimensionKey());
            // Only comments filtered to exactly this account are parked; keys without an account
            // filter are left alone.
            forEachCommentOf(compareKey.getConceptElement(valueManager.getTaxonomyCache()), key -> {
               if (key.getAccountChildFilter() == null || !key.getAccountChildFilter().equals(compareKey.getAccountChildFilter()))
                  return;
               InstanceDocumentComment comment = removeCommentWithChildren(key);
               detailRowComments.put(key, comment);
            });
         }
      }

   }

   /**
    * after an existing value entry is changed (created or removed), old comments
    * are remapped
    */
   public void doUpdateForValueEntries() {
      // Pending comments are stored first, then parked detail row comments, then reference
      // comments; each map is cleared after its pass.
      for (Entry<FieldKey, InstanceDocumentComment> entry : pendingValueComments.entrySet()) {
         putComment(entry.getKey(), entry.getValue());
         registerDependents(entry.getKey());
         markChanged(entry.getKey());
      }
      // all comments done
      pendingValueComments.clear();

      // in this map we store either the transaction currencies or all account
      // detail outline rows
      for (Entry<FieldKey, InstanceDocumentComment> entry : detailRowComments.entrySet()) {
         boolean transaction = entry.getKey().getConceptElement(valueManager.getTaxonomyCache()).getDetailOutline() != null
               && entry.getKey().getConceptElement(valueManager.getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.VALUE_TRANSACTION;
         if (transaction) {
            // Transaction comments are re-attached only while the key still has a value entry to
            // read; otherwise they are dropped.
            if (entry.getKey().getValueEntryToRead(valueManager) != null) {
               // get the right tc comment index and add the comment there
               int index = valueManager.read().getIndexOfTransactionCurrency(entry.getKey(), entry.getValue().getComments().get(0).getTransactionCurrency());
               if (index > -1) {
                  // The target is the currency display key of the node, built without an account
                  // filter.
                  final FieldKey fkCurrencyDisplay = createFieldKey(entry.getKey().getConceptElementUUID(), entry.getKey().getDimensionKey(), index);
                  putComment(fkCurrencyDisplay, entry.getValue());
                  registerDependents(fkCurrencyDisplay);
               }
            }
            continue;
         }
         // Account row comments come back only while their node still has at least one detail row.
         if (this.valueManager.read().getDetailOutlineRowCount(entry.getKey()) > 0)
            putComment(entry.getKey(), entry.getValue());
      }
      detailRowComments.clear();

      // in this map we store all comments of the reference keys -> need to look up equal key
      for (ReferenceDetailOutlineKey key : referenceComments.keySet()) {
         // intern the reference key
         referenceKeys.computeIfAbsent(key.getOrigin(), k -> new HashMap<>()).put(key, key);
         this.commentsByElement.computeIfAbsent(key.getConceptElement(valueManager.getTaxonomyCache()), k -> new HashMap<>()).put(key, referenceComments.get(key));
         registerDependents(key);
         markChanged(key);
      }

      referenceComments.clear();
   }


   //
   // Helper
   //

   private void loadComments(Map<FieldKey, InstanceDocumentComment> comments) {
      // The pending value and detail row maps are not cleared, unlike referenceComments.
      commentsByElement.clear();
      dependentKeys.clear();
      changedKeys.clear();
      referenceKeys.clear();
      referenceComments.clear();
      // put all reference keys in the reference map, map to the first (first instance as key for the rest)
      for (Entry<FieldKey, InstanceDocumentComment> entry : comments.entrySet()) {
         FieldKey fieldKey = entry.getKey();
         final InstanceDocumentComment instanceDocumentComment = entry.getValue();
         if (instanceDocumentComment != null) {
            if (fieldKey instanceof ReferenceDetailOutlineKey) {
               ReferenceDetailOutlineKey refKey = (ReferenceDetailOutlineKey) fieldKey;
               HashMap<ReferenceDetailOutlineKey, ReferenceDetailOutlineKey> originKeys = referenceKeys.computeIfAbsent(refKey.getOrigin(), k -> new HashMap<>());
               // An equal reference key met again is replaced by the first instance, so both
               // entries share one key object in the store.
               if (originKeys.containsKey(refKey)) {
                  fieldKey = originKeys.get(refKey);
               } else {
                  originKeys.put(refKey, refKey);
               }
            }
            putComment(fieldKey, instanceDocumentComment);
         }
      }
      // Dependents are registered for every key of the input, including keys whose comment is
      // null, and only after all comments are stored.
      for (FieldKey fieldKey : comments.keySet()) {
         registerDependents(fieldKey);
      }
   }

   public void addCommentForTransactionCurrencyValue(FieldKey fieldKey, String value) {
      // Same as addComment, but the new entry is flagged as a transaction currency comment.
      addCommentInternal(fieldKey, true, value);
   }

   /**
    * add a comment to the given field key
    *
    * @param fieldKey field key
    * @param value    value string
    */
   public void addComment(FieldKey fieldKey, String value) {
      addCommentInternal(fieldKey, false, value);
   }

   /**
    * add a comment to the given field key
    *
    * @param fieldKey   field key
    * @param tcComment  whether this comment should be saved as tc comment
    * @param newComment the new comment string
    */
   private void addCommentInternal(FieldKey fieldKey, boolean tcComment, String newComment) {
      // A null text is ignored: nothing is created and nothing is marked.
      if (newComment == null)
         return;
      final InstanceDocumentComment comment = getOrCreateComment(fieldKey);
      markChanged(fieldKey);
      // The field's current display value is stored with the comment as its value mask.
      String originCommentMask = valueManager.read().getStringDisplayValue(fieldKey);
      DataType dataType = fieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDataType();
      // The overload is chosen by data type: non-number types get text and mask only; local
      // currency adds the currency and debit/credit, plus transaction data for the three
      // transaction-type outlines; decimal and percent add only debit/credit. Any other number
      // type throws.
      if (dataType.getGroup() != DataType.DataTypeGroup.NUMBER) {
         comment.addComment(userId, newComment, originCommentMask);
      } else if (dataType == DataType.VALUE_IN_LOCAL_CURRENCY) {
         final DetailOutlineEnum detailOutline = fieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDetailOutline();
         if (detailOutline == DetailOutlineEnum.VALUE_TRANSACTION
               || detailOutline == DetailOutlineEnum.ACCOUNTS_TRANSACTION
               || detailOutline == DetailOutlineEnum.SINGLE_DOCUMENT) {
            // add the comment including the transaction currency data
            FormattedNumber transactionCurrencyValue = null;
            InstanceDocumentCurrency transactionCurrency = null;
            // Transaction values exist only for detail rows; for a node key without a row index,
            // the value and currency stay null and the transaction debit/credit becomes NONE.
            if (fieldKey.getDetailOutlineIndex() != ValueKey.NO_ROW_VALUE) {
              transactionCurrencyValue = valueManager.read().getDetailTransactionCurrencyDisplayValue(fieldKey);
              transactionCurrency = valueManager.read().getDetailTransactionCurrency(fieldKey);
            }
            comment.addComment(userId, newComment, originCommentMask,
                  valueManager.getLocalCurrency(), calculateDebitCredit(valueManager.read().getDebitCredit(fieldKey)),
                  (transactionCurrencyValue == null ? null : transactionCurrencyValue.toString()),
                  transactionCurrency,
                  (fieldKey.getDetailOutlineIndex() != ValueKey.NO_ROW_VALUE ? calculateDebitCredit(valueManager.read().getDetailTransactionCurrencyDebitCredit(fieldKey)) : InstanceDocumentComment.CommentDebitCredit.NONE),
                  tcComment
            );
         } else {
            comment.addComment(userId, newComment, originCommentMask,
                  valueManager.getLocalCurrency(),
                  calculateDebitCredit(valueManager.read().getDebitCredit(fieldKey)));
         }
      } else if (dataType == DataType.DECIMAL_NUMBER || dataType == DataType.PERCENT) {
         comment.addComment(userId, newComment, originCommentMask,
               calculateDebitCredit(valueManager.read().getDebitCredit(fieldKey)));
      } else {
         throw new IllegalStateException("snh - unknown datatype");
      }
      // Dependents are registered after the comment exists, so the related keys report
      // INHERIT_COMMENT right away.
      registerDependents(fieldKey);
      valueManager.fireCommentChanged();
   }

   /**
    * The key is added unnormalized, while getOrCreateDependents normalizes the related key it is
    * added to.
    */
   private void registerDependents(FieldKey fieldKey) {
      // register the key as dependent of all related keys
      for (FieldKey key : findRelatedKeys(fieldKey)) {
         getOrCreateDependents(key).add(fieldKey);
      }
   }

   /**
    * Builds every combination of four lists: the element and its position ancestors, account keys,
    * dimension key lists, and detail outline indexes. Each combination becomes a key, and the key
    * itself is removed at the end. Example: an element with one position parent, no account
    * information and one dimension member m under dimension D gives dimension lists null, [m] and
    * [D], so 2 × 1 × 3 × 1 = 6 keys before removal.
    */
   private Set<FieldKey> findRelatedKeys(FieldKey fieldKey) {
      final boolean TRANSACTIONS = fieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDetailOutline() == DetailOutlineEnum.VALUE_TRANSACTION && fieldKey.getDetailOutlineIndex() > ValueKey.NO_ROW_VALUE;
      Set<FieldKey> relatedFields = new HashSet<>();
      List<AbstractDOMNode> conceptElements = new ArrayList<>();
      AbstractDOMNode curConceptElement = fieldKey.getConceptElement(valueManager.getTaxonomyCache());
      conceptElements.add(curConceptElement);
      CubeElement parentCube = fieldKey.getConceptElement(valueManager.getTaxonomyCache()).getParentCube();
      // Walks up until the root or the parent cube; only concept elements whose field type is a
      // position are collected, but the walk goes on past the other nodes.
      while (curConceptElement.getParent() != null && curConceptElement.getParent() != parentCube) {
         AbstractDOMNode parent = curConceptElement.getParent();
         if (parent instanceof ConceptElement && ((ConceptElement) parent).getFieldType().isPosition()) {
            conceptElements.add(parent);
         }
         curConceptElement = parent;
      }

      List<AccountChildKey> accountChildKeys = new ArrayList<>();
      // null stands for the key without an account filter and is always part of the combinations.
      accountChildKeys.add(null);

      if (fieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDetailOutline() != null && fieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDetailOutline().containsAccountInformation()) {
         if (fieldKey.getAccountChildFilter() != null)
            accountChildKeys.add(fieldKey.getAccountChildFilter());
         else if (fieldKey.getDetailOutlineIndex() > ValueKey.NO_ROW_VALUE) {
            // A detail row without an account filter takes the account of its row entry, which
            // must be an InstanceDocumentEditorAccountEntry.
            accountChildKeys.add(((InstanceDocumentEditorAccountEntry) valueManager.getFieldEntry(fieldKey)).getAccountChildKey());
         }
      }

      // since we can have multiple dims they have to be iterated
      List<List<UUID>> dims = new ArrayList<>();

      // null stands for the key without dimensions and is always part of the combinations.
      dims.add(null);
      if (fieldKey.getDimensionKey() != null) {
         List<List<UUID>> dimElementLineages = new ArrayList<>();
         for (UUID uuid : fieldKey.getDimensionKey()) {
            List<UUID> dimElementLineage = new ArrayList<>();
            DimensionElementElementInterface dimElement = valueManager.getTaxonomyCache().getDimensionElementForUUID(uuid);
            // Collects member UUIDs from the member upwards and appends the DimensionElement last,
            // giving a lineage such as member, parent member, dimension.
            while (!(dimElement instanceof DimensionElement)) {
               assert dimElement != null;
               dimElementLineage.add(dimElement.getUUID());
               dimElement = (DimensionElementElementInterface) dimElement.getParent();
            }
            dimElementLineage.add(dimElement.getUUID());
            dimElementLineages.add(dimElementLineage);
         }
         final IteratorUtil.CartesianIterator<UUID> iterator = new IteratorUtil.CartesianIterator<>(dimElementLineages);
         while (iterator.hasNext()) {
            dims.add(iterator.next());
         }
      }
      List<Integer> detailOutlineIndexes = new ArrayList<>();
      // The -1 entry becomes the index of every generated key, apart from the sentinel
      // combinations handled below.
      detailOutlineIndexes.add(-1);
      if (TRANSACTIONS) {
         detailOutlineIndexes.add(ACCOUNT_SENTINEL_INDEX);
      }

      List<List<?>> iterators = new ArrayList<>();
      iterators.add(conceptElements);
      iterators.add(accountChildKeys);
      iterators.add(dims);
      iterators.add(detailOutlineIndexes);
      // iterate all possible combinations
      final IteratorUtil.CartesianIterator<?> iterator = new IteratorUtil.CartesianIterator<>(iterators);
      while (iterator.hasNext()) {
         List<?> nextList = iterator.next();
         assert nextList.size() == 4;
         // Sentinel combinations are resolved only for value-transaction elements: they look up
         // the index of this row's transaction currency on that element's node, and a missing
         // match skips the combination. For other elements the sentinel falls through to the else
         // branch and is used as the index itself.
         if (TRANSACTIONS
               && ((int) nextList.get(3)) == ACCOUNT_SENTINEL_INDEX
               && (((ConceptElement) nextList.get(0)).getDetailOutline() == DetailOutlineEnum.VALUE_TRANSACTION)) {
            // for the account row, get the tc comment key (depending on transaction currency)
            FieldKey fkTest = createFieldKey(((ConceptElement) nextList.get(0)), ((List<UUID>) nextList.get(2)));
            int index = valueManager.read().getIndexOfTransactionCurrency(fkTest, valueManager.read().getDetailTransactionCurrency(fieldKey));
            if (index > -1) {
               relatedFields.add(createFieldKey(((ConceptElement) nextList.get(0)), ((AccountChildKey) nextList.get(1)), ((List<UUID>) nextList.get(2)), index));
            }
         } else
            relatedFields.add(createFieldKey(((ConceptElement) nextList.get(0)), ((AccountChildKey) nextList.get(1)), ((List<UUID>) nextList.get(2)), (int) nextList.get(3)));
      }
      // Uses FieldKey.equals, so the key itself disappears only if a combination rebuilds an equal
      // key.
      relatedFields.remove(fieldKey);

      return relatedFields;
   }

   /**
    * Changed keys come first, with a null value when their comment is gone. With changedOnly
    * false, all stored comments are added on top, replacing changed entries that have the same
    * key.
    */
   public Map<FieldKey, InstanceDocumentComment> getCommentsForPersistence(boolean changedOnly) {
      Map<FieldKey, InstanceDocumentComment> map = new HashMap<>();
      for (FieldKey changedKey : this.changedKeys) {
         map.put(changedKey, findComment(changedKey));
      }
      if (changedOnly)
         return map;
      for (ConceptElement element : commentsByElement.keySet()) {
         for (Map.Entry<FieldKey, InstanceDocumentComment> entry : commentsByElement.get(element).entrySet()) {
            map.put(entry.getKey(), entry.getValue());
         }
      }
      return map;
   }

   //
   // keys
   //

   private FieldKey normalizeKey(FieldKey fieldKey) {
      // A key with a detail outline asks the value manager for its origin. Account-filtered keys
      // of field-type elements collapse to that origin. Any other key whose origin is a different
      // object becomes an interned reference key pairing the key with its origin, and all
      // remaining keys are returned unchanged.
      if (fieldKey.hasDetailOutline()) {
         final FieldKey origin = valueManager.getDetailOriginFieldKey(fieldKey);
         if (fieldKey.getAccountChildFilter() != null && fieldKey.getConceptElement(valueManager.getTaxonomyCache()).getFieldType().isField()) {
            return origin;
         } else if (origin != fieldKey) {
            return internReferenceKey(new ReferenceDetailOutlineKey(fieldKey, origin));
         }
      }

      return fieldKey;
   }

   private ReferenceDetailOutlineKey internReferenceKey(ReferenceDetailOutlineKey referenceDetailOutlineKey) {
      // The first instance stored for an origin wins; later equal keys are swapped for it.
      HashMap<ReferenceDetailOutlineKey, ReferenceDetailOutlineKey> originKeys = referenceKeys.computeIfAbsent(referenceDetailOutlineKey.getOrigin(), k -> new HashMap<>());
      if (originKeys.containsKey(referenceDetailOutlineKey)) {
         referenceDetailOutlineKey = originKeys.get(referenceDetailOutlineKey);
      } else {
         originKeys.put(referenceDetailOutlineKey, referenceDetailOutlineKey);
      }
      return referenceDetailOutlineKey;
   }

   private @Nullable InstanceDocumentComment findComment(FieldKey fieldKey) {
      fieldKey = normalizeKey(fieldKey);
      // The element map is chosen from the normalized key, which may be a reference key or the
      // origin.
      final Map<FieldKey, InstanceDocumentComment> map = this.commentsByElement.get(fieldKey.getConceptElement(valueManager.getTaxonomyCache()));
      return map != null ? map.get(fieldKey) : null;
   }

   private InstanceDocumentComment getOrCreateComment(FieldKey fieldKey) {
      fieldKey = normalizeKey(fieldKey);
      final Map<FieldKey, InstanceDocumentComment> map = this.commentsByElement.computeIfAbsent(fieldKey.getConceptElement(valueManager.getTaxonomyCache()), k -> new HashMap<>());
      // Creates an empty comment on first use, creating the element map if needed.
      return map.computeIfAbsent(fieldKey, k -> new InstanceDocumentComment());
   }

   private InstanceDocumentComment removeComment(FieldKey fieldKey) {
      fieldKey = normalizeKey(fieldKey);
      final Map<FieldKey, InstanceDocumentComment> map = this.commentsByElement.get(fieldKey.getConceptElement(valueManager.getTaxonomyCache()));
      if (map != null) {
         final InstanceDocumentComment comment = map.remove(fieldKey);
         // Marked whenever the element has a map, even if the key held no comment; an emptied
         // element map is dropped.
         markChanged(fieldKey);
         if (map.isEmpty())
            this.commentsByElement.remove(fieldKey.getConceptElement(valueManager.getTaxonomyCache()));
         return comment;
      }
      return null;
   }

   private void putComment(FieldKey fieldKey, InstanceDocumentComment comment) {
      fieldKey = normalizeKey(fieldKey);
      Map<FieldKey, InstanceDocumentComment> map = this.commentsByElement.get(fieldKey.getConceptElement(valueManager.getTaxonomyCache()));
      if (map == null) {
         commentsByElement.put(fieldKey.getConceptElement(valueManager.getTaxonomyCache()), new HashMap<>());
         map = commentsByElement.get(fieldKey.getConceptElement(valueManager.getTaxonomyCache()));
      }
      // Replaces any comment already stored under the normalized key.
      map.put(fieldKey, comment);
   }

   private void forEachCommentOf(ConceptElement element, Consumer<FieldKey> fieldKeyConsumer) {
      Map<FieldKey, InstanceDocumentComment> map = this.commentsByElement.get(element);
      if (map != null)
         new HashSet<>(map.keySet()).forEach(fieldKeyConsumer);
   }

   private Set<FieldKey> getDependentKeys(FieldKey fieldKey) {
      fieldKey = normalizeKey(fieldKey);
      final Set<FieldKey> keys = dependentKeys.get(fieldKey);
      // Returns the live set or an immutable empty one, so callers only read it.
      return keys != null ? keys : Collections.emptySet();
   }

   private Set<FieldKey> getOrCreateDependents(FieldKey fieldKey) {
      fieldKey = normalizeKey(fieldKey);
      return dependentKeys.computeIfAbsent(fieldKey, k -> new HashSet<>());
   }

   private void removeDependency(FieldKey fieldKeyA, FieldKey fieldKeyB) {
      fieldKeyA = normalizeKey(fieldKeyA);
      fieldKeyB = normalizeKey(fieldKeyB);
      final Set<FieldKey> keys = dependentKeys.get(fieldKeyA);
      if (keys == null)
         return;
      keys.remove(fieldKeyB);
      // Dropping emptied sets makes hasComment fall back to NONE once the last dependent is gone.
      if (keys.isEmpty())
         dependentKeys.remove(fieldKeyA);
   }

   private void markChanged(@NotNull FieldKey fieldKey) {
      if (trackChanges) {
         // Normalized so that the key matches what getCommentsForPersistence looks up again
         // through findComment.
         fieldKey = normalizeKey(fieldKey);
         this.changedKeys.add(fieldKey);
      }
   }

   public static FieldKey createFieldKeyForCommentFromPersistence(FieldKey fieldKey, @Nullable FieldKey unifiedFieldKey) {
      // The wrapper is not interned here; loadComments interns it when the comments are loaded.
      if (unifiedFieldKey != null) {
         return new ReferenceDetailOutlineKey(fieldKey, unifiedFieldKey);
      }
      return fieldKey;
   }


   /**
    * Combines the node part of an instance field (element UUID, account filter, dimension key)
    * with the origin key. The row index is not copied, so reference keys of different rows on the
    * same node differ only by their origin. The private constructor lets only the manager create
    * them.
    */
   public static class ReferenceDetailOutlineKey extends InstanceDocumentDataContainer.ReferencingFieldKey {
      private FieldKey origin;

      private ReferenceDetailOutlineKey(FieldKey instanceField, FieldKey origin) {
         super(instanceField.getConceptElementUUID(), instanceField.getAccountChildFilter(), instanceField.getDimensionKey(), InstanceDocumentCommentManager.referenceKeyType);
         this.origin = origin;
      }

      @Override
      public FieldKey getOrigin() {
         return origin;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) return true;
         if (o == null || getClass() != o.getClass()) return false;
         // Both objects must be of the same class and equal in the superclass fields before the
         // origins are compared.
         if (!super.equals(o)) return false;
         ReferenceDetailOutlineKey that = (ReferenceDetailOutlineKey) o;
         return origin.equals(that.origin);
      }

      @Override
      public int hashCode() {
         // Combines the superclass hash with the origin, consistent with equals.
         return Objects.hash(super.hashCode(), origin);
      }

   }

   /**
    * Contains the keys to address a single comment of a field key.
    */
   public static class CommentKey {

      private final FieldKey fieldKey;
      private final int commentIndex;
      /**
       * Copied from the comment when the key is built; equality covers all three fields.
       */
      private final boolean tcComment;

      public CommentKey(FieldKey fieldKey, int commentIndex, boolean tcComment) {
         this.fieldKey = fieldKey;
         this.commentIndex = commentIndex;
         this.tcComment = tcComment;
      }

      /**
       * Delegates to the field key, so the result is the element of the key as stored, which may
       * be a reference key.
       */
      public ConceptElement getConceptElement(TaxonomyDependencyCache cache) {
         return fieldKey.getConceptElement(cache);
      }

      public List<UUID> getDimensionKey() {
         return fieldKey.getDimensionKey();
      }

      public FieldKey getFieldKey() {
         return fieldKey;
      }

      public int getCommentIndex() {
         return commentIndex;
      }

      public boolean isTcComment() {
         return tcComment;
      }

      @Override
      public boolean equals(Object o) {
         if (this == o) return true;
         if (!(o instanceof CommentKey)) return false;
         CommentKey that = (CommentKey) o;
         return commentIndex == that.commentIndex
               && tcComment == that.tcComment
               && Objects.equals(fieldKey, that.fieldKey);
      }

      @Override
      public int hashCode() {
         return Objects.hash(fieldKey, commentIndex, tcComment);
      }

   }

}
