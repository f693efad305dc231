/*
 * Models an account's usage as two UsageDetail values, billable and total, and gives summaries a
 * value-based ordering and equality. compareTo decides first on billable and only falls back to
 * total when the billable parts tie, with a null detail sorting before a present one. equals is
 * defined as compareTo returning 0, and hashCode is built from the same two details so that equal
 * summaries hash alike.
 */
package com.amazon.clouddrive.model;

/**
 * Represents the usage associated with the cloud drive account.
 * 
 *
 */
public class UsageSummary implements Comparable<UsageSummary> {

    /**
     * Billable usage; may be null, which compareTo and hashCode both handle.
     */
    private UsageDetail billable;

    private UsageDetail total;

    @Override
    public int compareTo(UsageSummary other) {
        int result;

        // A null argument yields -1, so a non-null summary sorts before null.
        if (other == null) {
            result = -1;
        }
        else if (other == this) {
            result = 0;
        }
        else {
            UsageDetail thisBill = getBillable();
            UsageDetail otherBill = other.getBillable();
            // The same reference, including both being null, counts as a tie here, and the
            // comparison moves on to the totals.
            result = (thisBill == otherBill) ? 0 : -1;
            if (result == -1) {
                // A missing billable detail sorts before a present one; for example, null against
                // bytes 5 returns -1.
                if (thisBill == null) {
                    return -1;
                }
                else if (otherBill == null) {
                    return 1;
                }
                else {
                    if (thisBill instanceof Comparable<?>) {
                        // UsageDetail orders by bytes, then count; for example, bytes 5/count 1
                        // against bytes 5/count 3 gives -1 and returns at once.
                        result = ((Comparable<UsageDetail>) thisBill).compareTo(otherBill);
                        if (result != 0) {
                            return result;
                        }
                    }
                    else if (!thisBill.equals(otherBill)){
                        int thisCode = thisBill.hashCode();
                        int otherCode = otherBill.hashCode();
                        if (thisCode != otherCode) {
                            // unordered, but deterministic (based on hashcode)
                            if (thisCode < otherCode ) {
                                return -1; 
                            }
                            else if (thisCode > otherCode) {
                                return 1;
                            }
                        }
                    }
                }
            }
            // Totals are reached only when the billable parts tie, so they act as a secondary key
            // with the same null and ordering rules.
            UsageDetail thisTotal = getTotal();
            UsageDetail otherTotal = other.getTotal();
            result = (thisTotal == otherTotal) ? 0 : -1;
            if (result == -1) {
                if (thisTotal == null) {
                    return -1;
                }
                else if (otherTotal == null) {
                    return 1;
                }
                else {
                    if (thisTotal instanceof Comparable<?>) {
                        result = ((Comparable<UsageDetail>) thisTotal).compareTo(otherTotal);
                        if (result != 0) {
                            return result;
                        }
                    }
                    else if (!thisTotal.equals(otherTotal)){
                        int thisCode = thisTotal.hashCode();
                        int otherCode = otherTotal.hashCode();
                        if (thisCode != otherCode) {
                            // unordered, but deterministic (based on hashcode)
                            if (thisCode < otherCode ) {
                                return -1; 
                            }
                            else if (thisCode > otherCode) {
                                return 1;
                            }
                        }
                    }
                }
            }
            // Both billable and total tied, so the summaries are equal.
            result = 0;
        }



        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (obj != this) {
            if (obj instanceof UsageSummary) {
                // Two distinct summaries whose details hold equal bytes and counts are equal,
                // because equality rests on the values rather than on identity.
                int compResult = compareTo((UsageSummary) obj);
                result = (compResult != 0) ? false : true;
            } else {
                // not the same kind of thing
                result = false;
            }
        } 
        return result;
    }

    /**
     * Returns usage statistics, measured in bytes, billed against the cloud drive
     * @return the billable usage
     */
    public UsageDetail getBillable() {
        return billable;
    }

    /**
     * Returns usage statistics, measured in bytes, for the users
     * @return the total usage
     */
    public UsageDetail getTotal() {
        return total;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Each null detail contributes 0, and the +1 between the two terms separates them; for
        // example, billable bytes 3 and count 2 hashes to 6, and with a null total the sum is 7.
        result = getBillable() == null ? 0 : getBillable().hashCode();
        ++result;
        result += getTotal() == null ? 0 : getTotal().hashCode();

        return result;
    }

    /**
     * Sets billable
     * @param billable the billable to set
     */
    public void setBillable(UsageDetail billable) {
        this.billable = billable;
    }

    /**
     * @param total the total to set
     */
    public void setTotal(UsageDetail total) {
        this.total = total;
    }
}
