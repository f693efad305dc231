/*
 * Holds a name substring and a list of suffixes as a file filter's criteria, with no matching
 * logic of its own.
 */
package com.fenlerel.connect.common.files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileFilter {

    private String substring = "";

    private List<String> suffixes = new ArrayList<>();

    public FileFilter() {}

    /**
     * Also adds the two default suffixes .txt and .doc; the no-argument form leaves the list
     * empty.
     */
    public FileFilter(String substring) {
        this.substring = substring;
        this.suffixes.addAll(Arrays.asList(".txt", ".doc"));
    }

    public FileFilter(String substring, List<String> suffixes) {
        this.substring = substring;
        // A null list is treated as empty rather than stored, unlike setSuffixes, which stores
        // whatever it is given.
        if (suffixes != null) {
            this.suffixes.addAll(suffixes);
        }
    }

    public String getSubstring() {
        return substring;
    }

    public List<String> getSuffixes() {
        return suffixes;
    }

    public void setSubstring(String substring) {
        this.substring = substring;
    }

    public void setSuffixes(List<String> suffixes) {
        this.suffixes = suffixes;
    }
}
