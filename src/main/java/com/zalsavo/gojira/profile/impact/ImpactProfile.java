package com.zalsavo.gojira.profile.impact;

import com.fenrirel.profile.Profile;
import com.fenrirel.profile.ProfileAttribute;
import com.fenrirel.profileengine.CategoryImpact;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Container for all ImpactAttributes associated with a Profile.
 */
public class ImpactProfile extends Profile {
    /**
     * Keyed by attribute key. Each entry is also registered with the base Profile through
     * addAttribute, so both views hold the same instance.
     */
    private final Map<String, ImpactAttribute> attributes = new HashMap<>();

    static {
        ProximityPreferences.createLogger(ImpactProfile.class.getName());
    }

    /**
     * Creates the attribute on first use and registers it with the base class once per key. Later
     * calls return that same instance.
     */
    private ImpactAttribute getOrCreateAttribute(final String attrKey) {
        ImpactAttribute attr = attributes.get(attrKey);
        if (attr == null) {
            attr = new ImpactAttribute(attrKey);
            attributes.put(attr.getKey(), attr);
            addAttribute(attr);
        }
        return attr;
    }

    /**
     * Add a category impact within the attribute identified by the provided attribute key.
     *
     * @param attrKey        key of the attribute impacted.
     * @param categoryImpact category impact to be added.
     * @param indpenEvtKeys  A null value means the evidence probabilities are independent and can be summed.  Any
     *                       value passed in indicated evidence is mutually exclusive.  Non-null values also contain
     *                       a set of strings identifying which evidences should not be compared against the passed
     *                       in impact of probability for two evidences.
     */
    public final void addImpact(final String attrKey, final CategoryImpact categoryImpact, final List<String> indpenEvtKeys) {
        // Creates the attribute if the key is new, so the first impact for a key never fails on
        // lookup.
        getOrCreateAttribute(attrKey).recordImpact(categoryImpact, indpenEvtKeys);
    }

    /**
     * Ensure existence of an impact category within the attribute identified by the provided attribute key.
     *
     * @param attrKey  key of the attribute impacted.
     * @param category category impact whose category key is ensured.
     */
    public final void ensureCategory(final String attrKey, final CategoryImpact category) {
        getOrCreateAttribute(attrKey).ensureCategory(category.getCategoryKey());
    }

    @Override
    public ProfileAttribute getAttribute(final String attrKey) {
        // Never returns null. Asking for an unknown key creates and registers an empty attribute
        // as a side effect.
        return getOrCreateAttribute(attrKey);
    }
}
