/* Stand-in for the maker's duckling engine (com.xiaomi.duckling, not available): only the members the app calls. */
package com.xiaomi.duckling.dimension.numeral;

public final class NumeralOptions {
    private final boolean allowZeroLeadingDigits;
    private final boolean cnSequenceAsNumber;
    private final boolean allowOneDigit;
    private final boolean numberOnly;

    public NumeralOptions(boolean allowZeroLeadingDigits, boolean cnSequenceAsNumber, boolean allowOneDigit,
            boolean numberOnly) {
        this.allowZeroLeadingDigits = allowZeroLeadingDigits;
        this.cnSequenceAsNumber = cnSequenceAsNumber;
        this.allowOneDigit = allowOneDigit;
        this.numberOnly = numberOnly;
    }
}
