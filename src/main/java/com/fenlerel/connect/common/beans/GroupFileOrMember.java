/*
 * Records a group entry that is either a file or a member, with its date and the profile of the
 * account that added it. Each typed constructor sets exactly one of file and member and leaves the
 * other null. Checking which one is non-null therefore tells the two kinds apart.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.files.FileInfo;

import java.util.Date;

public class GroupFileOrMember {

    private Date date;
    private FileInfo file;
    private AccountProfile member;
    private AccountProfile addedBy;

    public GroupFileOrMember() {
    }

    public GroupFileOrMember(AccountProfile member, Date date, AccountProfile addedBy) {
        this.member = member;
        this.date = date;
        this.addedBy = addedBy;
    }

    public GroupFileOrMember(FileInfo file, Date date, AccountProfile addedBy) {
        this.file = file;
        this.date = date;
        this.addedBy = addedBy;
    }

    /**
     * Builds a file entry from the seed: the current time, and a FileInfo and an adder profile
     * both made from that same seed, with no member.
     */
    public GroupFileOrMember(String seed) {
        date = new Date();
        file = new FileInfo(seed);
        addedBy = new AccountProfile(seed);
    }

    public AccountProfile getAddedBy() {
        return addedBy;
    }

    public Date getDate() {
        return date;
    }

    public FileInfo getFile() {
        return file;
    }

    public AccountProfile getMember() {
        return member;
    }

    public void setAddedBy(AccountProfile addedBy) {
        this.addedBy = addedBy;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setFile(FileInfo file) {
        this.file = file;
    }

    public void setMember(AccountProfile member) {
        this.member = member;
    }

    @Override
    public String toString() {
        return "GroupFileOrMember{" + "date=" + date + ", file=" + file + ", member=" + member + ", addedBy=" + addedBy + '}';
    }
}
