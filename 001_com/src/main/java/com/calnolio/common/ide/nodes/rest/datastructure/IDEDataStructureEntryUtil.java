/*
 * Validates a list of data structure entries and records errors in a ValidationResult. The type
 * source of each entry is checked in list order, and then the duplicate-name check always runs.
 * That check groups entries under each of their current and legacy names and reports a name when
 * two entries sharing it support the same operation.
 */
package com.calnolio.common.ide.nodes.rest.datastructure;

import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.rest.type.RepositoryTypeBuilder;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Name;
import ln.base_data.text.TextBlock;

import calnolio.api.rest.contract.ActivatableResource;
import calnolio.api.rest.contract.OperationRequirement;

public class IDEDataStructureEntryUtil {

    private IDEDataStructureEntryUtil() {
        //private stub
    }

    public static <T extends IDEDataStructureEntry<?>> void validateDataStructureEntries(List<T> entries, ValidationResult errorsContainer, IDEExternalAccessManager extAccess) {
        // Stops at the first entry without a type, so entries after it are not checked for
        // deactivated resources; the duplicate-name check still runs.
        for (IDEDataStructureEntry dsEntry : entries) {
            RepositoryTypeBuilder typeBuilder = dsEntry.getTypeBuilder();
            // A builder whose source the resolver cannot resolve counts the same as a missing
            // builder.
            Object typeSource = typeBuilder == null ? null : typeBuilder.getTypeSource(extAccess.getNodeResolver());

            if (typeBuilder == null || typeSource == null) {
                errorsContainer.error(UIText.DE("Bitte w\u00e4hlen Sie in jeder Zeile der Datenstruktur einen Datentyp!"));
                // Only the first missing data type is reported.
                break;
            } else if (typeSource instanceof ActivatableResource) {
                ActivatableResource activatableAPI = (ActivatableResource) typeSource;
                // Each entry whose type is a deactivated resource adds its own error naming that
                // resource.
                if (!activatableAPI.isActivated()) {
                    errorsContainer.error(UITextBlock.textDE("Die Ressource '%1' ist deaktiviert und kann nicht verwendet werden!")
                        .param("%1", TextBlock.safeValueOf(typeSource.toString()))
                        .build()
                    );
                }
            }
        }

        reportDuplicateNames(entries, errorsContainer);
    }

    private static <T extends IDEDataStructureEntry<?>> void reportDuplicateNames(List<T> entries, ValidationResult errorsContainer) {
        Map<Name, List<T>> duplicates = groupByName(entries);
        List<Name> conflictingNames = findConflictingNames(duplicates);

        for (Name conflictingName : conflictingNames) {
            errorsContainer.error(UIText.textDE("Es gibt mehrere Felder mit dem Namen '%1', die dieselbe(n) Operation(en) unterst\u00fctzen!")
                .param("%1", conflictingName)
                .build()
            );
        }
    }

    /**
     * An entry is added under every name it holds, in list order, so a legacy name of one entry
     * can collide with the current name of another.
     */
    private static <T extends IDEDataStructureEntry<?>> Map<Name, List<T>> groupByName(List<T> entries) {
        Map<Name, List<T>> duplicates = new HashMap<>();

        for (T entry : entries) {
            Set<Name> allNames = entry.getAllNames();

            for (Name s : allNames) {
                List<T> entryList = duplicates.get(s);
                if (entryList == null) {
                    entryList = new ArrayList<>();
                    duplicates.put(s, entryList);
                }

                entryList.add(entry);
            }
        }

        return duplicates;
    }

    /**
     * For each name, every operation may be supported by only one entry. Example: A has read
     * OBLIGATION only and B has create OBLIGATION only, so there is no conflict; adding C with
     * read OBLIGATION makes the name conflict.
     */
    private static <T extends IDEDataStructureEntry<?>> List<Name> findConflictingNames(Map<Name, List<T>> nameMap) {
        List<Name> conflictingNames = new ArrayList<>();

        for (Map.Entry<Name, List<T>> e : nameMap.entrySet()) {
            if (conflictingNames.contains(e.getKey())) {
                continue;
            }

            // The claimed-operation flags start cleared for each name.
            boolean isCreateBlocked = false, isReadBlocked = false, isUpdateBlocked = false, isExecuteBlocked = false;
            for (T fieldData : e.getValue()) {
                boolean isConflicting = false;

                // An entry claims each operation it supports, in the order create, read, update,
                // execute. The first one already claimed by an earlier entry marks the conflict
                // and skips the remaining checks.
                if (fieldData.getCreateOperationRequirement() != OperationRequirement.FORBIDDEN) {
                    isConflicting = isCreateBlocked;
                    isCreateBlocked = true;
                }
                if (!isConflicting && fieldData.getReadOperationRequirement() != OperationRequirement.FORBIDDEN) {
                    isConflicting = isReadBlocked;
                    isReadBlocked = true;
                }
                if (!isConflicting && fieldData.getUpdateOperationRequirement() != OperationRequirement.FORBIDDEN) {
                    isConflicting = isUpdateBlocked;
                    isUpdateBlocked = true;
                }
                if (!isConflicting && fieldData.getExecuteOperationRequirement() != OperationRequirement.FORBIDDEN) {
                    isConflicting = isExecuteBlocked;
                    isExecuteBlocked = true;
                }

                // Stops at the first clash, so each name is reported once.
                if (isConflicting) {
                    conflictingNames.add(e.getKey());
                    break;
                }
            }
        }

        return conflictingNames;
    }
}
