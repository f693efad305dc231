/*
 * Describes a partner batch by id, creation date, three counters (count, generated, consumed), a
 * price, product and plan names, a BillingPeriod with a periodDelta, and a reseller profile. It
 * carries the Example annotation, and getters and setters expose every field. Nothing relates the
 * three counters to each other or bounds them, so negative values are accepted.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Example;

import java.util.Date;
import java.util.UUID;

@Example
public class PartnerBatchProfile
{
    private String id;

    private Date created;

    private int count;

    private int generated;

    private int consumed;

    /**
     * A double, so amounts such as 0.1 are held only approximately.
     */
    private double price;

    private String product;

    private String plan;

    private BillingPeriod period;

    /**
     * Stays 0 unless set through the full constructor or setPeriodDelta.
     */
    private int periodDelta;

    private PartnerResellerProfile reseller;

    public PartnerBatchProfile()
    {
    }
    
    

    /**
     * Ignores its argument. It fills a random UUID id, 100 for both count and generated, 42
     * consumed, price 10, fixed product and plan names, and the period BillingPeriod.montly.
     * created and reseller stay null, and periodDelta stays 0.
     */
    public PartnerBatchProfile(String x) {
        this.id = UUID.randomUUID().toString();
        this.count = 100;
        this.generated = 100;
        this.consumed = 42;
        this.price = 10d;
        this.product = "OFICESUITE_NOW";
        this.plan = "personal";
        this.period = BillingPeriod.montly;
    }

    /**
     * Arguments follow the field order; the reseller profile and created date are stored as the
     * given references.
     */
    public PartnerBatchProfile(String id, Date created, int count, int generated, int consumed, double price, String product,
            String plan, BillingPeriod period, int periodDelta, PartnerResellerProfile reseller)
    {
        this.id = id;
        this.created = created;
        this.count = count;
        this.generated = generated;
        this.consumed = consumed;
        this.price = price;
        this.product = product;
        this.plan = plan;
        this.period = period;
        this.periodDelta = periodDelta;
        this.reseller = reseller;
    }

    public int getConsumed()
    {
        return consumed;
    }

    public int getCount()
    {
        return count;
    }

    public Date getCreated()
    {
        return created;
    }

    public int getGenerated()
    {
        return generated;
    }

    public String getId()
    {
        return id;
    }

    public BillingPeriod getPeriod()
    {
        return period;
    }

    public int getPeriodDelta()
    {
        return periodDelta;
    }

    public String getPlan()
    {
        return plan;
    }

    public double getPrice()
    {
        return price;
    }

    public String getProduct()
    {
        return product;
    }

    public PartnerResellerProfile getReseller()
    {
        return reseller;
    }

    public void setConsumed( int consumed )
    {
        this.consumed = consumed;
    }

    public void setCount( int count )
    {
        this.count = count;
    }

    public void setCreated( Date created )
    {
        this.created = created;
    }

    public void setGenerated( int generated )
    {
        this.generated = generated;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public void setPeriod( BillingPeriod period )
    {
        this.period = period;
    }

    public void setPeriodDelta( int periodDelta )
    {
        this.periodDelta = periodDelta;
    }

    public void setPlan( String plan )
    {
        this.plan = plan;
    }

    public void setPrice( double price )
    {
        this.price = price;
    }

    public void setProduct( String product )
    {
        this.product = product;
    }

    public void setReseller( PartnerResellerProfile reseller )
    {
        this.reseller = reseller;
    }

    @Override
    public String toString()
    {
        // Leaves out created, periodDelta and reseller, so two batches that differ only in those
        // print the same.
        return "PartnerBatchProfile{" + "id='" + id + '\'' + ", count=" + count + ", generated=" + generated + ", consumed=" + consumed
                + ", price=" + price + ", product='" + product + '\'' + ", plan='" + plan + '\'' + ", period=" + period
                + '}';
    }
}
