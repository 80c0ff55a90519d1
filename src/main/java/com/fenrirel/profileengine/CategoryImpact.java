package com.fenrirel.profileengine;

/**
 * The probability that one category of an attribute applies.
 */
public class CategoryImpact {
	private String categoryKey;
	private Double probability;

	public String getCategoryKey() {
		return categoryKey;
	}

	public Double getProbability() {
		return probability;
	}
}
