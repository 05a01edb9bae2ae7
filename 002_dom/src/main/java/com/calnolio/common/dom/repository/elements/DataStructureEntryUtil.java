/*
 * Validation helper that reports field names shared by entries which allow the same operation.
 * Each entry is indexed under its current name and every legacy name, then each name's entries are
 * checked operation by operation. One message is added for each conflicting name.
 */
package com.calnolio.common.dom.repository.elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import calnolio.api.rest.contract.OperationRequirement;

public class DataStructureEntryUtil
	{
	
	public static void validateEqualFieldNamesDataEntriesList(final List<DOMDataStructureEntry> pOriginalDataEntries,final List<Data> pMessages)
		{
		for (String fieldName : findConflictingNames(indexEntriesByName(pOriginalDataEntries)))
			{
			// Messages follow the index's HashMap iteration order, which is not fixed.
			pMessages.add(UIText.textDE("Es gibt mehrere Felder mit dem Namen '%1', die dieselbe(n) Operation(en) unterstützen!").
				param("%1",Text.safeValueOf(fieldName)).build());
			}
		}
	
	private static Map<String,List<DOMDataStructureEntry>> indexEntriesByName(final List<DOMDataStructureEntry> pOriginalDataEntries)
		{
		final Map<String,List<DOMDataStructureEntry>> result=new HashMap<>();
		for (DOMDataStructureEntry dsEntry : pOriginalDataEntries)
			{
			// Indexing legacy names too means a new name that matches another entry's old name is
			// checked as a clash.
			for (String name : dsEntry.getCurrentAndAllLegacyNames())
				{
				List<DOMDataStructureEntry> matchingEntries=result.get(name);
				if (matchingEntries==null)
					{
					matchingEntries=new ArrayList<>();
					result.put(name,matchingEntries);
					}
				matchingEntries.add(dsEntry);
				}
			}
		return result;
		}
	
	private static List<String> findConflictingNames(final Map<String,List<DOMDataStructureEntry>> pEntriesByName)
		{
		List<String> result=new ArrayList<>();
		for (Map.Entry<String,List<DOMDataStructureEntry>> entryInList : pEntriesByName.entrySet())
			{
			List<DOMDataStructureEntry> entriesInList=entryInList.getValue();
			String fieldName=entryInList.getKey();
			if (result.contains(fieldName)) continue;

			// Despite their names, these flags record that an earlier entry with this name does
			// not forbid create, read or update.
			boolean createForbidden=false;
			boolean readForbidden=false;
			boolean updateForbidden=false;
			for (DOMDataStructureEntry entry : entriesInList)
				{
				boolean add=false;
				// Example: E1 allows create only, E2 allows read only, so there is no conflict. If
				// E3 then also allows read, readForbidden is already set and the name is reported.
				if (entry.getCreateOperationRequirement()!= OperationRequirement.FORBIDDEN)
					{
					if (createForbidden)
						{
						add=true;
						}
					else
						{
						createForbidden=true;
						}
					}
				// After a conflict is found, the remaining operations of that entry are skipped,
				// because one conflict per name is reported.
				if (!add && entry.getReadOperationRequirement()!=OperationRequirement.FORBIDDEN)
					{
					if (readForbidden)
						{
						add=true;
						}
					else
						{
						readForbidden=true;
						}
					}
				if (!add && entry.getUpdateOperationRequirement()!=OperationRequirement.FORBIDDEN)
					{
					if (updateForbidden)
						{
						add=true;
						}
					else
						{
						updateForbidden=true;
						}
					}
				if (add)
					{
					result.add(fieldName);
					//one conflict per name is enough
					break;
					}
				}
			}
		return result;
		}
	
	private DataStructureEntryUtil()
		{
		//no instances
		}
	
	}
