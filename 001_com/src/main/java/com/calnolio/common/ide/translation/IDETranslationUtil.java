/*
 * Static helpers that connect IDE node trees to translation export and import. Export walks a node
 * tree, keeps the nodes that are TranslatableIDENode and lets each write its texts into one shared
 * IDETranslationExportObject. Import visits every writable module, lets each translatable node
 * read from an IDETranslationImportObject, then runs the import's compound action and shows a
 * summary. The same export path feeds a source-code parser that records, for a stored program
 * file, the German text of every row that has usages. getLanguage maps spreadsheet column keys
 * back to language tags.
 */
package com.calnolio.common.ide.translation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.execution.DefaultCachedNodeResolver;
import com.calnolio.common.ide.io.IDEFileFormatException;
import com.calnolio.common.ide.io.IDEProgram;
import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.MediaDocumentDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.field.datafield.i18n.LocaleNode;
import com.calnolio.translation.ModuleMetaInfo;
import com.calnolio.translation.SourceCodeOccurrence;
import com.calnolio.translation.parser.SourceCodeParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.LanguageTag;
import ln.base_data.other.UUID;
import ln.base_data.text.TextBlock;
import ln.base_util.IteratorUtil;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.Nullable;

public final class IDETranslationUtil
{
  /**
   * Header of the NIL language column; getLanguage maps this label back to LanguageTag.NIL, so
   * export and import must use the same spelling.
   */
  static final String ELEMENT_NAME_LABEL = "Elementname";

  /**
   * Finds the {@link LanguageTag} instance whose {@link LanguageTag#getName()} equals the given key
   * string. Does not check if any texts are available in that language.
   *
   * @param languageKey The key string. May be {@code null} or empty. Compare is done ignoring case
   * @return {@link LanguageTag#NIL} for '{@code Elementname}', {@link LanguageTag#de_DE} for
   * '{@code Originaltext}', otherwise the corresponding {@link LanguageTag} instance or {@code null} if key is
   * {@code null}, empty or not corresponding to any known language tag
   */
  @Nullable
  public static LanguageTag getLanguage(String languageKey)
  {
    // Both null and "" return null here, so the equalsIgnoreCase calls below never see a null key;
    // all later comparisons ignore case, so "ELEMENTNAME" also gives NIL.
    if (StringUtil.isEmpty(languageKey))
    {
      return null;
    }
    else if (languageKey.equalsIgnoreCase(ELEMENT_NAME_LABEL))
    {
      return LanguageTag.NIL;
    }

    // "Originaltext" and de_DE's own name both map to de_DE, and this check runs before the locale
    // list, so German wins even if a locale node has the same name.
    if (languageKey.equalsIgnoreCase("Originaltext") ||
        languageKey.equalsIgnoreCase(LanguageTag.de_DE.getName().stringValue()))
    {
      return LanguageTag.de_DE;
    }

    // The first locale node whose tag name matches wins; a key matching nothing falls through to
    // null.
    for (LocaleNode localeNode : LocaleNode.AVAILABLE_LOCALE_NODES)
    {
      if (languageKey.equalsIgnoreCase(localeNode.getLanguageTag().getName().stringValue()))
      {
        return localeNode.getLanguageTag();
      }
    }
    return null;
  }

  private IDETranslationUtil()
  {
    // Throws even when reached through reflection, so no instance can ever exist.
    throw new AssertionError();
  }

  public static IDETranslationExportObject createExportObject(NodeResolver nodeResolver, LanguageTag defaultLanguage,
                                                              IDENode projectNode)
  {
    // Only the key layout differs from createTextTypeKeyExportObject; the fill step is shared.
    IDETranslationExportObject exportObject = IDETranslationExportObject
        .createLanguageKeyExportObject(defaultLanguage);
    fillTranslationExportObject(nodeResolver, projectNode, exportObject);
    return exportObject;
  }

  public static IDETranslationExportObject createTextTypeKeyExportObject(NodeResolver nodeResolver, IDENode nodeInScope)
  {
    IDETranslationExportObject exportObject = IDETranslationExportObject.createTextTypeKeyExportObject();
    fillTranslationExportObject(nodeResolver, nodeInScope, exportObject);
    return exportObject;
  }

  /**
   * Filters the tree from IDENode.getTreeIterator down to TranslatableIDENode instances and lets
   * each add its own entries to targetExportObject; the raw ClassFilterIterator is cast unchecked,
   * relying on the filter to return only that type.
   */
  public static void fillTranslationExportObject(NodeResolver nodeResolver, IDENode nodeInScope,
                                                 IDETranslationExportObject targetExportObject)
  {
    ((Iterator<TranslatableIDENode>)new IteratorUtil.ClassFilterIterator(IDENode.getTreeIterator(nodeInScope),
                                                                         TranslatableIDENode.class))
        .forEachRemaining(element -> element.fillTranslationExportObject(nodeResolver, targetExportObject));
  }

  public static void updateTranslations(IDEContext ideContext,
                                        Supplier<IDETranslationImportObject> importObjectSupplier)
  {
    // The import object is built and applied to the nodes inside the callable, so both steps run
    // under the please-wait call; the overload below does the node updates before the result is
    // returned.
    Callable<IDETranslationImportObject> callable = () ->
    {
      final IDETranslationImportObject result = importObjectSupplier.get();
      updateTranslations(ideContext, result);
      return result;
    };
    IDETranslationImportObject importObject;
    try
    {
      // The result is the callable's return value; a failure inside the callable is handled below
      // through the cause of the ExecutionException.
      importObject = PleaseWaitFactory.showIfNecessary(ideContext,
                                                       UIText.DE("\u00dcbersetzungen werden importiert..."),
                                                       callable);
      assert importObject != null;

      // The compound action held by the import object runs through the action handler only after
      // every node update has finished, then the summary document is shown in a 400 by 300 dialog.
      ideContext.getActionHandler().executeAction(ideContext, importObject.getCompoundAction());
      MediaDocumentDialogCreator.showDialog(ideContext.getIDEPanel().getXWindowOrNull(), ideContext,
                                            UIText.DE("\u00dcbersetzungen importieren"),
                                            importObject.buildSummaryDocument(), 400, 300, true);
    }
    catch (ExecutionException e)
    {
      // The cause, not the wrapper, supplies the title's message and the throwable, so the dialog
      // shows the original failure.
      Throwable cause = e.getCause();
      LNExceptionDialogCreator.newDialog(ideContext)
          .withTitle(UIText.DE("\u00dcbersetzungen importieren"))
          .withMessage(TextBlock.safeValueOf(cause.getMessage()))
          .withThrowable(cause).show();
    }
  }

  public static void updateTranslations(IDEContext ideContext, IDETranslationImportObject importObject)
  {
    // The root node is read from the IDE panel at call time.
    final IDERootNode rootNode = ideContext.getIDEPanel().propRootNode().get();
    for (UUID moduleUUID : rootNode.getModuleUUIDs())
    {
      ModuleNode module = rootNode.getModule(moduleUUID);
      // Modules that are not writable in this context are skipped whole, so none of their nodes
      // receive imported texts.
      if (module.isWritable(ideContext))
      {
        ((Iterator<TranslatableIDENode>)new IteratorUtil.ClassFilterIterator(IDENode.getTreeIterator(module),
                                                                             TranslatableIDENode.class))
            .forEachRemaining(element -> element.updateTranslations(ideContext, importObject));
      }
    }
  }

  /**
   * Parser for the source-code text scan that handles stored program files with the extensions
   * lnapp and lnprg.
   */
  public static SourceCodeParser.AdditionalFileParser createAssistantFileSourceCodeParser()
  {
    return new SourceCodeParser.AdditionalFileParser()
    {
      @Override
      public void parse(final InputStream stream, final String fileName, final Set<SourceCodeOccurrence> resultSet)
          throws IOException
      {
        try
        {
          // Reads the program without license checking; a format error becomes an
          // IllegalStateException naming the file, while an IOException propagates as declared.
          final IDEProgram program = IDESerializationUtil.readExecutableWithoutLicenseChecking(stream);
          final String programName = program.getFileHeader().getProgramName().translateToName().stringValue();
          final String revision = Integer.toString(program.getFileHeader().getProjectRevision().intValue());
          // Every occurrence from this file shares one ModuleMetaInfo built from program name and
          // project revision, e.g. revision 12 becomes "12".
          final ModuleMetaInfo moduleMetaInfo = new ModuleMetaInfo("calnolio", programName, revision);

          // Export keyed by German text, with a new DefaultCachedNodeResolver for each parsed
          // file.
          final IDETranslationExportObject exportObject = createExportObject(new DefaultCachedNodeResolver(),
                                                                             LanguageTag.de_DE,
                                                                             program.getProjectNode());

          // prepareExport is called before the column lookups and row reads that follow.
          exportObject.prepareExport();
          // Throws IllegalStateException if no column label starts with the German language name.
          int germanColumn = findGermanColumn(exportObject, fileName);

          int startingUsageColumn = exportObject.getStartingUsageColumnIndex();

          // A value of zero or below means there are no usage columns, and this file adds nothing.
          if (startingUsageColumn > 0)
          {
            // usage columns are present
            for (int rowIndex = 0; rowIndex < exportObject.getRowCount(); rowIndex++)
            {
              // The row's German text is the text recorded for every usage found in that row.
              final String text = (String)exportObject.getDataItem(rowIndex, germanColumn);

              for (int i = startingUsageColumn; i < exportObject.getColumnCount(); i++)
              {
                String usageLabel = (String)exportObject.getDataItem(rowIndex, i);

                // One add per non-null usage cell; e.g. a row with usage labels in two of three
                // usage columns calls add twice with the same text and module info.
                if (usageLabel != null)
                {
                  // we have found a usage
                  resultSet.add(new SourceCodeOccurrence(text, moduleMetaInfo));
                }
              }
            }
          }
        }
        catch (IDEFileFormatException e)
        {
          throw new IllegalStateException("Unable to read assistant " + fileName, e);
        }
      }

      @Override
      public boolean isHandlingFileExtension(final String fileExtension)
      {
        // Exact, case-sensitive match, so "LNAPP" is not handled.
        return fileExtension.equals("lnapp") || fileExtension.equals("lnprg");
      }
    };
  }

  /**
   * Returns the index of the first column whose label starts with de_DE's name, or throws if none
   * does.
   */
  private static int findGermanColumn(final IDETranslationExportObject exportObject, final String fileName)
  {
    for (int i = 0; i < exportObject.getColumnCount(); i++)
    {
      String presentationLabel = (String)exportObject.getColumnLabel(-1, i);

      // the German column's label starts with the language name
      if (presentationLabel.startsWith(LanguageTag.de_DE.getName().stringValue()))
      {
        return i;
      }
    }
    throw new IllegalStateException("German locale column could not be detected for file " + fileName);
  }
}
