/*
 * Caches LookupTable objects so that instances with the same value transformation and window
 * settings share one table. createKey builds the cache key, and createOrShareLut looks it up under
 * the object's lock, creating and storing a table on a miss.
 */
package com.dalvelia.renderer.lut;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IValueTrafo;

import java.util.HashMap;
import java.util.Map;

import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class SharedLuts 
{
	/**
	 * The key is the value transformation's key, then every window center, then every width, each
	 * followed by an underscore; key K with center 40 and width 400 gives K_40_400_.
	 */
	public static String createKey(IInstance inst, DicomObject ps)
	{
		// shared luts currently not supported for instance
		// with pres lut
		if(null != ps) return null;
		
		IValueTrafo valTra = inst.getValueTrafo();
		DicomObject dcm = inst.getDicomObject();
		String[] wc = dcm.getStrings(Tag.WindowCenter);
		String[] ww = dcm.getStrings(Tag.WindowWidth);
		
		StringBuilder buf = new StringBuilder();
		
		buf.append(valTra.createKey());
		
		if(null != wc)
		{
			buf.append("_");
			for(int i=0;i<wc.length;i++)
			{
				buf.append(wc[i]);
				buf.append("_");
			}
		}
		
		if(null != ww)
		{
			for(int i=0;i<ww.length;i++)
			{
				buf.append(ww[i]);
				buf.append("_");
			}
		}
		
		return buf.toString();
	}
	
	// ///////////////////////////////////////////////////////
	
	protected Map<String, LookupTable> luts = new HashMap<String,LookupTable>();
	
	// ///////////////////////////////////////////////////////
	
	public synchronized LookupTable createOrShareLut(IInstance inst, DicomObject ps)
	{
		String key = createKey(inst, ps);
		// Without a key, every call builds a new table that is not shared.
		if(null == key) return new LookupTable(inst, ps);
		
		LookupTable lut = luts.get(key);
		if(null == lut)
		{
			luts.put(key, lut = new LookupTable(inst, ps));
		}
		
		return lut;
	}
	
	// ///////////////////////////////////////////////////
}
