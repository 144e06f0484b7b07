package ch.welvemex.mobile.domain.novaLYTICS;

/**
 * One tracked feature of a snapshot: its name, a text value (JSON of a categorize or histogram
 * value), a count, its Category (by ordinal) and, for categorize values, "True"/"False" whether
 * free text values are allowed. Public fields, as the snapshot is written with gson.
 */
public class FeatureValue {
    public String featureName;
    public String valueString;
    public Integer valueInteger;
    public Object valueDetails;
    public int featureType;
    public String userAllowedString;

    public FeatureValue() {
    }

    public FeatureValue(String FeatureName, String ValueString, Integer ValueInteger, Object ValueDetails, int FeatureType) {
        this(FeatureName, ValueString, ValueInteger, ValueDetails, FeatureType, null);
    }

    public FeatureValue(String FeatureName, String ValueString, Integer ValueInteger, Object ValueDetails, int FeatureType,
                        String UserAllowedString) {
        featureName = FeatureName;
        valueString = ValueString;
        valueInteger = ValueInteger;
        valueDetails = ValueDetails;
        featureType = FeatureType;
        userAllowedString = UserAllowedString;
    }
}
