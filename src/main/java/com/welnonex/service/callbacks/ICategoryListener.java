/*
 * Category listener whose two handlers do nothing by default, so subclasses override only the ones
 * they need.
 */
package com.welnonex.service.callbacks;

import com.welnonex.service.Category;

import java.util.List;
import java.util.Map;

public abstract class ICategoryListener {

	public void onReceivedCategoriesList(List<Category> categoriesList) {

	}

	public void onReceivedCategories(Map<Category, Map<String, List<String>>> recGroupedByCategories) {

	}

}
