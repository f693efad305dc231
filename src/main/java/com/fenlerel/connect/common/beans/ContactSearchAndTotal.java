/*
 * Wraps one page of contact search results together with a total count.
 */
package com.fenlerel.connect.common.beans;

/**
 * Search result with total values
 *
 */

public class ContactSearchAndTotal {

  private PaginatedResults<ContactSearchResult> results;

  private int                                   total;

  public ContactSearchAndTotal() {
    super();
  }

  /**
   * Ignores its argument and, like the no-argument constructor, leaves results null and total at
   * 0.
   */
  public ContactSearchAndTotal(String s) {}

  public ContactSearchAndTotal(PaginatedResults<ContactSearchResult> results, int total) {
    super();
    this.results = results;
    this.total = total;
  }

  public PaginatedResults<ContactSearchResult> getResults() {
    return results;
  }

  public int getTotal() {
    return total;
  }

  public void setResults(PaginatedResults<ContactSearchResult> results) {
    this.results = results;
  }

  public void setTotal(int total) {
    this.total = total;
  }

}
