/*
 * Maps a location element in the NCheck.Core.Model XML namespace to a plain bean through Simple
 * XML annotations. Every element is optional. strict = false lets parsing skip elements the class
 * does not declare, and the Order list fixes the element sequence when the object is written out.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 * Element names come from the capitalised field names, which is why the fields break Java naming;
 * renaming a field changes the XML it reads and writes.
 */
@Root(name = "GeoLocation", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = { "Address", "AllowBypass", "Alt", "Description", "IsFromHistory", "Lat", "LocationId", "Lon", "RestrictedRadius" })
public class GeoLocation
{

	// Fields use the class-level namespace "NCheck.Core.Model"; XML namespace URIs are
	// case-sensitive, so the casing must match.
	@Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
	private String Address;
	
	// When an optional primitive element is absent, its field keeps the Java default, so a missing
	// AllowBypass reads as false and a missing RestrictedRadius as 0.
	@Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
	private boolean AllowBypass;
	
	@Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
	private float Alt;
	
	@Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
	private String Description;
	
	@Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
	private boolean IsFromHistory;
	
	@Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
	private float Lat;
	
	@Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
	private long LocationId;
	
	@Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
	private float Lon;
	
	@Element(required = false)
    @Namespace(reference = "NCheck.Core.Model")
	private int RestrictedRadius;
	
	public String getAddress()
	{
		return Address;
	}
	
	public String getDescription()
	{
		return Description;
	}
	
	
	public float getLat()
	{
		return Lat;
	}
	
	public long getLocationId()
	{
		return LocationId;
	}
	
	public float getLon()
	{
		return Lon;
	}
	
	public int getRestrictedRadius()
	{
		return RestrictedRadius;
	}
	
	public boolean isAllowBypass()
	{
		return AllowBypass;
	}
	
	public boolean isFromHistory()
	{
		return IsFromHistory;
	}
	
	public void setAddress(String address)
	{
		Address = address;
	}
	
	public void setAllowBypass(boolean allowBypass)
	{
		AllowBypass = allowBypass;
	}
	
	public void setDescription(String description)
	{
		Description = description;
	}
	
	// This sets IsFromHistory; the setter drops the Is prefix, but the XML element keeps it.
	public void setFromHistory(boolean fromHistory)
	{
		IsFromHistory = fromHistory;
	}
	
	public void setLat(float lat)
	{
		Lat = lat;
	}
	
	public void setLocationId(long locationId)
	{
		LocationId = locationId;
	}
	
	public void setLon(float lon)
	{
		Lon = lon;
	}
	
	public void setRestrictedRadius(int restrictedRadius)
	{
		RestrictedRadius = restrictedRadius;
	}

	
}
