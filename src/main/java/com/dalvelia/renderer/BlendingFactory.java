/*
 * Finds blends between two display states from one shared map of descriptors keyed by their prev
 * value, which the constructor hands to the handler for the blending extension point. The string
 * lookup matches prev and next directly. The DicomObject lookup first compares two display sets,
 * and only if their renderer or referenced data differ does it build the blend from the first
 * descriptor under "pg" that accepts the pair.
 */
package com.dalvelia.renderer;

import com.dalvelia.osgi.OSGIFactory;
import com.dalvelia.renderer.internal.BlendingDescr;
import com.dalvelia.renderer.internal.BlendingOSGIHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;

public class BlendingFactory 
{
	protected static BlendingFactory instance = new BlendingFactory();
	
	public static BlendingFactory getInstance()
	{
		return instance;
	}
	
	protected BlendingFactory()
	{
		// Field initialisers run before this body, so blends already exists when it is passed to
		// the handler.
		OSGIFactory.createExtensionsMap(IBlendingDescr.ExtPt, new BlendingOSGIHandler(blends));
	}
	
	/**
	 * List order decides which descriptor a lookup returns when several match.
	 */
	protected Map<String, List<BlendingDescr>> blends = new HashMap<String, List<BlendingDescr>>();
	
	/**
	 * Scans prev's list for the first descriptor whose next equals the argument, e.g. list [A with
	 * next x, B with next y] and next y give B; returns null if prev has no list or nothing
	 * matches.
	 */
	public IBlendingDescr findBlender(String prev, String next)
	{
		List<BlendingDescr> availableBlendings = blends.get(prev);
		if (availableBlendings != null)
		{
			for (int i = 0; i < availableBlendings.size(); i++)
			{
				BlendingDescr availableBlending = availableBlendings.get(i);
				if (next.equals(availableBlending.getNext()))
				{
					return availableBlending;
				}
			}
			return null;
		}
		else
		{
			return null;
		}
	}
	
	/** Try to find a pg blend for the two display-sets, if they differ in renderer or data.
	 */
	public IBlending findBlender(DicomObject prev, DicomObject next)
	{
		boolean rendererEqual = rendererEqual(prev, next);
		boolean dataEqual = dataEqual(prev, next);
		// The same renderer and the same referenced data need no transition.
		if ((rendererEqual) && (dataEqual))
		{
			return null;
		}
		else
		{
			List<BlendingDescr> pgBlends = blends.get("pg");
			for (int i = 0; i < pgBlends.size(); i++)
			{
				BlendingDescr pgBlend = pgBlends.get(i);
				if (pgBlend.isApplicable(prev, next))
				{
					return pgBlend.create(prev, next);
				}
			}
			return null;
		}
	}
	
	/**
	 * When both sets carry a hanging protocol name, only the names are compared; otherwise the
	 * Image Type values decide.
	 */
	protected boolean rendererEqual(DicomObject prev, DicomObject next)
	{
		String prevHpName = prev.getString(Tag.HangingProtocolName);
		String nextHpName = next.getString(Tag.HangingProtocolName);
		if ((prevHpName != null) && (nextHpName != null))
		{
			return prevHpName.equals(nextHpName);
		}
		else
		{
			String[] prevImgType = prev.getStrings(Tag.ImageType);
			String[] nextImgType = next.getStrings(Tag.ImageType);
			if (prevImgType.length != nextImgType.length)
			{
				return false;
			}
			else
			{
				// Up to three leading Image Type values must match exactly, e.g.
				// ORIGINAL\PRIMARY\AXIAL on both sides passes here.
				int maxCheck = Math.min(prevImgType.length, 3);
				for (int i = 0; i < maxCheck; i++)
				{
					if (!prevImgType[i].equals(nextImgType[i]))
					{
						return false;
					}
				}
				// The fourth value matters only when there are exactly four values and one side is
				// MPR: MPR against VOLUME is unequal, while two different non-MPR values still
				// count as equal.
				if (prevImgType.length == 4)
				{
					if ((prevImgType[3].equals("MPR")) || (nextImgType[3].equals("MPR")))
					{
						if (!prevImgType[3].equals(nextImgType[3]))
						{
							return false;
						}
					}
				}
				return true;
			}
		}
		
	}
	
	/**
	 * References are compared pairwise by position, so equal references in another order count as
	 * different; the series UID, instance count, SOP instance UID and frame number must all agree.
	 */
	protected boolean dataEqual(DicomObject prev, DicomObject next)
	{
		DicomElement prevRefSerSeq = prev.get(Tag.ReferencedSeriesSequence);
		DicomElement nextRefSerSeq = next.get(Tag.ReferencedSeriesSequence);
		if (prevRefSerSeq.countItems() != nextRefSerSeq.countItems())
		{
			return false;
		}
		else
		{
			for (int i = 0; i < prevRefSerSeq.countItems(); i++)
			{
				DicomObject prevRefSer = prevRefSerSeq.getDicomObject(i);
				DicomObject nextRefSer = nextRefSerSeq.getDicomObject(i);
				String prevRefSerUid = prevRefSer.getString(Tag.SeriesInstanceUID);
				String nextRefSerUid = nextRefSer.getString(Tag.SeriesInstanceUID);
				if (!prevRefSerUid.equals(nextRefSerUid))
				{
					return false;
				}
				DicomElement prevRefInsSeq = prevRefSer.get(Tag.ReferencedInstanceSequence);
				DicomElement nextRefInsSeq = nextRefSer.get(Tag.ReferencedInstanceSequence);
				if (prevRefInsSeq.countItems() != nextRefInsSeq.countItems())
				{
					return false;
				}
				for (int j = 0; j < prevRefInsSeq.countItems(); j++)
				{
					DicomObject prevRefIns = prevRefInsSeq.getDicomObject(j);
					DicomObject nextRefIns = nextRefInsSeq.getDicomObject(j);
					String prevRefInsUid = prevRefIns.getString(Tag.ReferencedSOPInstanceUID);
					String nextRefInsUid = nextRefIns.getString(Tag.ReferencedSOPInstanceUID);
					if (!prevRefInsUid.equals(nextRefInsUid))
					{
						return false;
					}
					int prevRefFra = prevRefIns.getInt(Tag.ReferencedFrameNumber);
					int nextRefFra = nextRefIns.getInt(Tag.ReferencedFrameNumber);
					if (prevRefFra != nextRefFra)
					{
						return false;
					}
				}
			}
		}
		return true;
	}
}
