/*
 * Describes a partner account by id, name, email, creation date and a string map of extra details,
 * and carries Example annotations. The full constructor copies the given map into its own. setMeta
 * and getMeta, by contrast, hand the map over by reference.
 */
package com.fenlerel.connect.common.beans;

import com.fenlerel.connect.common.io.Example;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@Example
public class PartnerAccountProfile
{
    private long id;

    private String email;

    private String name;

    private Date created;

    @Example( value = "3" )
    private Map<String, String> meta = new HashMap<>();

    public PartnerAccountProfile()
    {
    }

    /**
     * meta must be non-null, since HashMap.putAll throws NullPointerException on null; later
     * changes to the caller's map do not reach this profile.
     */
    public PartnerAccountProfile( long id, String name, String email, Date created, Map<String, String> meta )
    {
        this.id = id;
        this.name = name;
        this.email = email;
        this.created = created;
        this.meta.putAll( meta );
    }

    /**
     * Ignores its argument. The id is Math.random() scaled to the long range, so it lies between 0
     * and Long.MAX_VALUE, and the other fields get fixed sample values with two meta entries.
     */
    public PartnerAccountProfile( String random )
    {
        this.id = ( long ) ( Math.random() * Long.MAX_VALUE );
        this.name = "John Smith";
        this.email = "cto@partner.example";
        this.created = new Date();
        this.meta.put( "city", "Sofia" );
        this.meta.put( "phone", "+555-000-111" );
    }

    public Date getCreated()
    {
        return created;
    }

    public String getEmail()
    {
        return email;
    }

    public long getId()
    {
        return id;
    }

    public Map<String, String> getMeta()
    {
        return meta;
    }

    public String getName()
    {
        return name;
    }

    public void setCreated( Date created )
    {
        this.created = created;
    }

    public void setEmail( String email )
    {
        this.email = email;
    }

    public void setId( long id )
    {
        this.id = id;
    }

    public void setMeta( Map<String, String> meta )
    {
        this.meta = meta;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    @Override
    public String toString()
    {
        return "PartnerAccountProfile{" + "id=" + id + ", name='" + name + '\'' + ", email='" + email + '\'' + ", created=" + created
                + ", meta=" + meta + '}';
    }
}
