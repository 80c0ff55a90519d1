package com.fenrirel.profileengine;

import java.util.ArrayList;
import java.util.List;

/**
 * The category impacts a matching rule gives one profile attribute.
 */
public class Action {
	private String attributeKey;
	private List<CategoryImpact> modifications = new ArrayList<CategoryImpact>();

	public String getAttributeKey() {
		return attributeKey;
	}

	public List<CategoryImpact> getModifications() {
		return modifications;
	}
}
