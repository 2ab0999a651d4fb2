/*
 * Reads the first item of a presentation state's Presentation LUT Sequence and maps a normalized
 * position to an output intensity through that table. create pulls the descriptor and the table
 * data. The private constructor precomputes a sign-extension mask and an output scale from bits
 * stored and the descriptor's resolution bits. getIntensity indexes the table, widens negative
 * entries when a signed offset applies, and scales the result. getColor and getAlphaColor repeat
 * that intensity into packed 8-bit channels.
 */
package com.dalvelia.renderer.lut;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class PresentationLut 
{
	protected int minVal;
	protected short[] pLut;
	protected int negPaddingMsk, negPaddingChk;
	protected double scale;
	
	// ///////////////////////////////////////////////////////////////////
	
	public static PresentationLut create(DicomObject ps, boolean hasSignedOffset, int bitsStored)
	{
		if(null == ps) return null; 
		
		DicomElement plSeq = ps.get(Tag.PresentationLUTSequence);
		// A missing or empty sequence gives the caller null, and no presentation LUT is applied.
		if((null == plSeq) || plSeq.isEmpty()) return null;
			
		DicomObject plObj = plSeq.getDicomObject();
			
		// LookupTableDescriptor: 0 	= length
		//						  	  1	= min val
		// 							  2 = resolution
		short[] pDsc = plObj.getShorts(Tag.LookupTableDescriptor);
		short[] pLut = plObj.getShorts(Tag.LookupTableData);
			
		if(pDsc.length < 3) return null;
			
		int minVal = pDsc[1];
			
		// Descriptor entry 2 holds a bit count, so a value of 12 gives a range of 4095.
		return new PresentationLut(minVal, pLut, hasSignedOffset, bitsStored,(1 << pDsc[2]) - 1);
	}
	
	// ///////////////////////////////////////////////////////////////////
	
	private PresentationLut(int minVal, short[] pLut, boolean hasSignedOffset, int bitsStored, int range)
	{
		this.minVal = minVal;
		this.pLut = pLut;
		
		// For 12 bits stored the mask is 0xF800 and the check bit is 0x800, so an entry with bit
		// 11 set gets bits 11 to 15 set as well.
		this.negPaddingMsk = hasSignedOffset?(short)0x8000 >>> 16 - bitsStored & 0xffff:0;
		this.negPaddingChk = hasSignedOffset?(1<<(bitsStored - 1)):0;
		
		// A 12-bit resolution gives a scale of 256 / 4096, so table value 4095 becomes 255 after
		// the cast in getIntensity.
		this.scale = 256d / (range + 1);
	}
	
	// ///////////////////////////////////////////////////////////////////
	
	public int getIntensity(double pos)
	{
		// The position is rounded to the nearest index, so with 4096 entries 0.5 gives index 2048;
		// indices outside the table clamp to the first or last entry.
		int value, idx = (int)(pos * (pLut.length - 1) + 0.5);
				
		if(idx < 0) value = pLut[0]; else
		if(idx >= pLut.length) value = pLut[pLut.length - 1]; else
			value = pLut[idx];
		
		// Masking drops the short's sign extension, so the entry reads as an unsigned 16-bit value
		// before the signed-offset check.
		value = value & 0xffff;
		
		if((value & this.negPaddingChk) != 0)
		{
			value |= this.negPaddingMsk;
		}
		
		return (int)(value * scale);
	}
	
	// ///////////////////////////////////////////////////////////////////
	
	public int getColor(double pos)
	{
		int intensity = getIntensity(pos);
		return (0 << 24) | (intensity << 16) | (intensity << 8) | intensity; 
	}
	
	// ///////////////////////////////////////////////////////////////////
	
	public int getAlphaColor(double pos)
	{
		int intensity = getIntensity(pos);
		return (intensity << 24) | (intensity << 16) | (intensity << 8) | intensity;
	}
	
	// ///////////////////////////////////////////////////////////////////
}
