package com.zalsavo.gojira.profile.impact;

import com.fenrirel.profile.AttributeCategory;

/**
 * A category scored by rule evidence: it starts at its seed, evidence for it adds its probability,
 * exclusive evidence for another category scales it by (1 - probability).
 */
public class ImpactCategory extends AttributeCategory {

	public ImpactCategory(String key, double seed) {
		setKey(key);
		setScore(seed);
	}

	public void addImpact(double impact) {
		setScore(getScore() + impact);
	}

	public void reduceImpact(double impact) {
		setScore(getScore() * (1d - impact));
	}
}
