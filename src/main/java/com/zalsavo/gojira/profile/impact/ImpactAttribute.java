package com.zalsavo.gojira.profile.impact;

import com.ralrelix.logging.Logger;
import com.fenrirel.profile.AttributeCategory;
import com.fenrirel.profile.ProfileAttribute;
import com.fenrirel.profileengine.CategoryImpact;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the categories of one profile attribute and the running remainder used to seed categories
 * created later.
 */
public class ImpactAttribute extends ProfileAttribute {

    private static final Logger logger = ProximityPreferences.createLogger(ImpactAttribute.class.getName());

    private final Map<String, ImpactCategory> categories = new HashMap<>();

    /**
     * Product of (1 - impact) over every impact recorded with a non-null key list, starting at 1.
     * For example, impacts 0.2 then 0.5 leave 0.8 * 0.5 = 0.4.
     */
    private double independentRemainder = 1d;

    public ImpactAttribute(final String attrName) {
        setKey(attrName);
    }

    /**
     * Get or lazily create the requested category
     */
    private ImpactCategory getOrCreateCategory(final String category) {
        ImpactCategory imCat = categories.get(category);
        if (imCat == null) {
            // A category created late starts from the remainder at that moment, not from 1.
            imCat = new ImpactCategory(category, this.independentRemainder);
            categories.put(category, imCat);
            addCategory(imCat);
        }
        return imCat;
    }

    /**
     * Record a category impact within this attribute.
     *
     * @param categoryImpact category impact to be added.
     * @param indpenCatkeys  A null value means the evidence probabilities are independent and can be summed.  Any
     *                       value passed in indicated evidence is mutually exclusive.  Non-null values also contain
     *                       a set of strings identifying which evidences should not be compared against the passed
     *                       in impact of probability for two evidences.
     */
    public final void recordImpact(final CategoryImpact categoryImpact, final List<String> indpenCatkeys) {
        logger.debug("    attribute: " + getKey()
                + "  category: " + categoryImpact.getCategoryKey()
                + "  impact: " + categoryImpact.getProbability());
        applyImpact(categoryImpact.getCategoryKey(), categoryImpact.getProbability().doubleValue(), indpenCatkeys);
    }

    private void applyImpact(final String category, final double impact, final List<String> indpenCatkeys) {
        // The category is created before the remainder changes, so a category first made by this
        // call is seeded with the remainder from before this impact.
        this.getOrCreateCategory(category).addImpact(impact);

        if (indpenCatkeys != null) {
            this.independentRemainder *= 1d - impact;
            // reduce every category that is not listed
            for (ImpactCategory imCat : categories.values()) {
                // An empty list reduces every category, including the one just impacted. A null
                // list skips both the remainder update and the reduction.
                if (!indpenCatkeys.contains(imCat.getKey())) {
                    imCat.reduceImpact(impact);
                }
            }
        }
    }

    /**
     * Creates an empty category if it is missing, without touching the remainder or other
     * categories.
     */
    public final void ensureCategory(final String category) {
        getOrCreateCategory(category);
    }

    @Override
    public AttributeCategory getCategory(final String affinity) {
        return getOrCreateCategory(affinity);
    }
}
