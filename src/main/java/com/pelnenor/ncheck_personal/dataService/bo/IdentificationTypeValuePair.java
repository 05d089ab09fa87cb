/*
 * Pairs an identification type with its value, an optional image and a peripheral id, mapped to
 * XML through Simple XML. The value and image are carried as Base64 text. The byte-array setters
 * encode into those strings, and the get...Data methods decode them back, returning null when
 * decoding throws.
 */
package com.pelnenor.ncheck_personal.dataService.bo;

import android.graphics.Bitmap;
import android.util.Base64;

import com.pelnenor.ncheck_personal.dataService.bo.common.IdentificationType;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

@Root(name = "IdentificationTypeValuePair", strict = false)
@Namespace(reference = "NCheck.Core.Model")
@Order(elements = { "IdType", "IdentificationValue", "ImageValue", "PeripheralId" })
public class IdentificationTypeValuePair
{

	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private IdentificationType IdType;
	
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String IdentificationValue;
	
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private String ImageValue;
	
	@Element(required = false)
	@Namespace(reference = "NCheck.Core.Model")
	private long PeripheralId;
	// This field has no @Element, so the bitmap is held only in memory and is never written to or
	// read from XML.
	private Bitmap imageBitmap;
	
	public final IdentificationType getIdType()
	{
		return IdType;
	}
	
	public final byte[] getIdentificationData()
	{
		try
		{
			// Any exception while decoding, such as malformed Base64, becomes a null result, so
			// callers must check for null.
			return Base64.decode(IdentificationValue, Base64.DEFAULT);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public final String getIdentificationValue()
	{
		return IdentificationValue;
	}
	
	public Bitmap getImageBitmap()
	{
		return imageBitmap;
	}
	
	public final byte[] getImageData()
	{
		try
		{
			return Base64.decode(ImageValue, Base64.DEFAULT);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	public final String getImageValue()
	{
		return ImageValue;
	}
	
	public final long getPeripheralId()
	{
		return PeripheralId;
	}
	
	public final void setIdType(IdentificationType idType)
	{
		IdType = idType;
	}
	
	public final void setIdentificationValue(String identificationValue)
	{
		IdentificationValue = identificationValue;
	}
	
	public final void setIdentificationValue(byte[] data)
	{
		// Base64.DEFAULT ends its output with a newline and wraps long output; three bytes, for
		// example, encode to four Base64 characters followed by a newline.
		IdentificationValue = Base64.encodeToString(data, Base64.DEFAULT);
	}
	
	public void setImageBitmap(Bitmap bmp)
	{
		imageBitmap = bmp;
	}
	
	public final void setImageValue(byte[] data)
	{
		ImageValue =  Base64.encodeToString(data, Base64.DEFAULT);
	}
	
	public final void setPeripheralId(long peripheralId)
	{
		PeripheralId = peripheralId;
	}
}
