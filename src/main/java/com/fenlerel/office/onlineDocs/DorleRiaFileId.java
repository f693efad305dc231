/*
 * A FileId that also carries a revision. Equality first requires the base FileId to match, then
 * treats a missing revision on either side as matching any revision.
 */
package com.fenlerel.office.onlineDocs;

import com.fenlerel.connect.common.files.FileId;

public class DorleRiaFileId extends FileId {
    private String revision;

    public DorleRiaFileId(String account, String key, String revision) {
        super(account, key);
        this.revision = revision;
    }

    public String getRevision() {
        return revision;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;

        if (!(o instanceof DorleRiaFileId))
            return false;

        DorleRiaFileId other = (DorleRiaFileId) o;
        // "3" equals null and equals "3", but "3" and "4" are unequal.
        return revision == null || other.revision == null || revision.equals(other.revision);
    }

    @Override
    public String toString() {
        return "DorleRiaFileId{" +
                "account='" + getAccount() + '\'' +
                ", key='" + getKey() + '\'' +
                ", parent=" + getParent() +
                ", name='" + getName() + '\'' +
                ", revision='" + revision + '\'' +
                '}';
    }
}
