/*
 * Choose-elements editor for the user-group-folder category. The elements it offers depend on the
 * UserGroupFolderConstraintElement stored in the model under PROP_FI_BASE_CONSTRAINT_ELEMENT.
 * UserGroupFolderFIDropDownCategoryDetail writes that value through its "Ebene:" combo box, so the
 * level chosen there decides what this editor lists.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.userGroups;

import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

/**
 * Filter editor for {@link UserGroupFolderConstraintElement}s.
 */
public class UserGroupFolderElementFIChooseElementsCategoryDetail extends FIChooseElementsCategoryDetail
{
	/**
	 * Creates a UserGroupFolderElementFIChooseElementsCategoryDetail based on the given model.
	 * 
	 * @param sectionDataModel detail model for new FIChooseElementsCategoryDetail
	 */
	public UserGroupFolderElementFIChooseElementsCategoryDetail(IDEDPSectionModel sectionDataModel)
	{
		super(sectionDataModel, FICategory.UserGroupFolderURI);
	}

	/**
	 * Returns elements depending on the {@link UserGroupFolderConstraintElement} contained in the given model.
	 */
	@Override
	protected FICategoryElement[] getFiCategoryElements(IDEDPSectionModel model)
	{
		// The stored value may be missing or of another type, so it is read as a plain Object.
		Object constraintElement = model.get(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey());

		// A null value fails instanceof and falls through to the empty result.
		if (constraintElement instanceof UserGroupFolderConstraintElement)
		{
			UserGroupFolderConstraintElement elem = ((UserGroupFolderConstraintElement) constraintElement);

			switch (elem)
			{
				// For example, the UserGroup level offers groups and user folders but no single
				// users.
				case UserGroup:
					return new FICategoryElement[]{FICategoryElement.UserGroup, FICategoryElement.UserFolder};

				case User:
					return new FICategoryElement[]{FICategoryElement.User, FICategoryElement.UserFolder};

				// Workspace is the widest level and offers users, groups and folders together.
				case Workspace:
					return new FICategoryElement[]{FICategoryElement.User, FICategoryElement.UserGroup,
							FICategoryElement.UserFolder};

				// All three enum constants have cases, so this branch is only reached if a
				// constant is added without one.
				default:
					throw new UnsupportedOperationException("snh");
			}
		}

		// No valid level in the model means no elements are offered.
		return new FICategoryElement[0];
	}
}
