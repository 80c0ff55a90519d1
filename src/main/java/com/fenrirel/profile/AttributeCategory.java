package com.fenrirel.profile;

/**
 * One category of a profile attribute and its score.
 */
public class AttributeCategory {
	private String key;
	private double score;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
}
