package com.amazon.clouddrive.model;

/**
 * <code>UsageDetail</code> represents an entry of usage summary
 *
 */
public class UsageDetail implements Comparable<UsageDetail> {

    private long bytes;

    private long count;

    @Override
    public int compareTo(UsageDetail other) {
        int result;

        if (other == null) {
            result = -1;
        }
        else if (other == this) {
            result = 0;
        }
        else {
            if (getBytes() < other.getBytes()) {
                result = -1;
            }
            else if (getBytes() > other.getBytes()) {
                result = 1;
            }
            else {
                if (getCount() < other.getCount()) {
                    result = -1;
                }
                else if (getCount() > other.getCount()) {
                    result = 1;
                }
                else {
                    result = 0;
                }
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is defined through compareTo, so two details are equal exactly when both bytes
        // and count match.
        boolean result = true;
        if (obj != this) {
            if (obj instanceof UsageDetail) {
                int compResult = compareTo((UsageDetail) obj);
                result = (compResult != 0) ? false : true;
            } else {
                // not the same kind of thing
                result = false;
            }
        } 
        return result;
    }

    /**
     * Returns the total usage in bytes associated with cloud drive
     * @return the usage.
     */
    public long getBytes() {
        return bytes;
    }

    /**
     * Returns the count of usage associated with cloud drive
     * @return the count of usage
     */
    public long getCount() {
        return count;
    }

    @Override
    public int hashCode() {
        int result = 0;

        // Each long is narrowed to its low 32 bits. Equal details still get equal hashes. For
        // example, bytes 10 and count 3 give 10 + 1 + 3 = 14.
        result = (int) getBytes() +1 + (int) getCount();

        return result;
    }

    /**
     * Sets the bytes of usage associated with cloud drive
     * @param bytes the bytes to set
     */
    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    /**
     * Sets the count of usage associated with the cloud drive
     * @param count the count to set
     */
    public void setCount(long count) {
        this.count = count;
    }
}
