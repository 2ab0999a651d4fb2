/*
 * Builds a per-stored-value ARGB lookup table for a DICOM image from a JSON transfer function, the
 * instance's attributes and an optional presentation state. The constructor sizes the table and
 * resolves data inversion and pixel padding. update(json, ticket) then takes either the piecewise
 * path (applyRGB, then applyAlpha, then applyModLut) or a special path (a VOI LUT from the data,
 * or the palette color LUT), and after either path resolves the background and applies padding.
 * Every step works on the shared rgb array, and applyModLut may swap in a freshly remapped array.
 * Callers read the result through getRgb and getBgnd.
 */
package com.dalvelia.renderer.lut;

import com.dalvelia.dicom.IInstance;
import com.dalvelia.dicom.IValueTrafo;
import com.dalvelia.dicom.util.DcmValue;
import com.dalvelia.dicom.util.PixelPadding;
import com.dalvelia.renderer.tf.TF;

import java.awt.Color;
import java.awt.Graphics2D;

import org.dcm4che2.data.DicomElement;
import org.dcm4che2.data.DicomObject;
import org.dcm4che2.data.Tag;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one table per instance and presentation state; update can be called repeatedly, and each
 * call rewrites the table in place.
 */
public class LookupTable implements Cloneable {

  protected DicomObject dcm;
  protected DicomObject ps;
  /**
   * Value transformation of the instance, which supplies the offset, the safe value range and the
   * stored-to-table position mapping used throughout.
   */
  protected IValueTrafo valTra;

  /**
   * Creates a lookup table for the instance and applies the given transfer function.
   * 
   * @param rgb unused
   * @param json transfer function parameters
   * @param inst the instance
   * @param ps presentation state, optional
   * @return the updated lookup table
   */
  public static LookupTable createLut( final int[] rgb, JSONObject json, final IInstance inst, DicomObject ps ){
    // The first call always applies, because ticket 0 is newer than the initial stateTicket of -1.
    return new LookupTable(inst, ps).update(json, 0);    
  }
  
  /**
   * True when the source data itself is displayed inverted; update combines it with the user's
   * invert flag.
   */
  protected boolean dataInvert;
  
  /**
   * Priority order is the presentation state's PresentationLUTShape, then the instance's, and only
   * when neither is set does MONOCHROME1 imply inversion.
   */
  private static boolean resolveInvert( final DicomObject dcm, DicomObject ps ){
	
    if( ps != null ){
      final String shape = ps.getString( Tag.PresentationLUTShape );
      if( shape != null ){
        return "INVERSE".equals( shape );
      }
    }
	 
    final String shape = dcm.getString( Tag.PresentationLUTShape );
    if( shape != null ){
      return "INVERSE".equals( shape );
    }
	
    return "MONOCHROME1".equals( dcm.getString( Tag.PhotometricInterpretation ) );
  }
  
  /**
   * An explicit LINEAR or VOI LUT mode from the transfer function forces false and SIGMOID forces
   * true; any other mode falls through to VOILUTFunction, checked in the presentation state first
   * and then in the instance.
   */
  private static boolean resolveSigmoid( final DicomObject dcm, DicomObject ps,
                                         final JSONObject tfParams ){
	
    final String lutMode = TF.getSpecialLutMode( tfParams );
    if( lutMode != null ){
      if( "LINEAR".equals( lutMode ) ) return false;
      if( TF.LutMode_VOILUT.equals( lutMode ) ) return false;
      if( "SIGMOID".equals( lutMode ) ) return true;
    }
	
    if( ps != null ){
      final String shape = ps.getString( Tag.VOILUTFunction );
      if( shape != null ){
        return "SIGMOID".equals( shape );
      }
    }
	
    final String shape = dcm.getString( Tag.VOILUTFunction );
    return "SIGMOID".equals( shape );
  }

  /**
   * Picks the background from the table: 0 for MG with padding, the last entry for MONOCHROME1,
   * otherwise the first entry.
   */
  private static int resolveBgnd( final DicomObject dcm,
                                  final int[] rgb,
                                  final boolean invert, final PixelPadding padd ){
    if( padd != null && "MG".equals( dcm.getString( Tag.Modality ) ) ){
      return 0;
    }
    if( "MONOCHROME1".equals( dcm.getString( Tag.PhotometricInterpretation ) ) ){
      return rgb[ rgb.length - 1 ];
    }
    return rgb[0];
  }

  /**
   * Returns 2 raised to the third descriptor value of the presentation state's first Modality LUT
   * item, so a value of 12 gives 4096; it returns -1 when there is no presentation state, no
   * sequence, or a descriptor shorter than three values.
   */
  private static int resolveModLutSize( final DicomObject ps ){
    if( ps == null ){
      return -1;
    }
    final DicomElement modSeq = ps.get( Tag.ModalityLUTSequence );
    if( modSeq == null || modSeq.isEmpty() ){
      return -1;
    }
    final DicomObject mlObj = modSeq.getDicomObject();
    final short[] mDsc = mlObj.getShorts( Tag.LUTDescriptor );
    if( mDsc.length < 3 ) return -1;
    return 1 << mDsc[2];
  }


  
  /**
   * Ticket of the last applied update; -1 means nothing has been applied yet.
   */
  protected int stateTicket = -1;
  /**
   * Packed ARGB entries, indexed by stored value plus the optimized value offset.
   */
  protected int rgb[];
  /**
   * Set during update from the current table; the piecewise path reads it before alpha is ORed in,
   * so it holds only RGB bits there.
   */
  protected int rgb_bgnd;
  protected PixelPadding padding;
  
  public LookupTable( final IInstance inst, final DicomObject ps ){
    this.dcm = inst.getDicomObject();
    this.ps = ps;
    this.valTra = inst.getValueTrafo();
    
    this.dataInvert =  resolveInvert( dcm, ps );
    
    this.padding = DcmValue.getPixelPaddingValues( dcm,
                                                   valTra.getSignedOffset(), valTra.getSafeValueRange() );

    // Example: a safe range of 4096 with an offset of 2048 gives 6144 entries; the 65536 cap
    // bounds the size for 16-bit data.
    int size = valTra.getSafeValueRange();
    {
      final int modLutSize = resolveModLutSize( ps );
      if( modLutSize > 0 ){
        size = modLutSize;
      }
      size = Math.min( size + valTra.getOptimizedValueOffset(), 65536 );
    }
    
    this.rgb = new int[ size ];
  }
  
  /**
   * Synchronized so concurrent updates cannot interleave writes to rgb; a ticket not newer than
   * stateTicket returns the table unchanged.
   */
  public synchronized LookupTable update( final JSONObject json, int ticket ){
    if( stateTicket >= ticket ){
      return this; // we are not older
    }

    final boolean userInvert = TF.getInvert( json );
    // The user flag toggles the data inversion, so MONOCHROME1 data with user invert set ends up
    // not inverted.
    final boolean invert = userInvert ? ! dataInvert : dataInvert;
    
    final boolean sigmoid = resolveSigmoid( dcm, ps, json );
    
    final JSONArray alphas = TF.getAlphas( json );
    final JSONArray colors = TF.getColors( json );
    final boolean alphasSmooth = "Smooth".equals( TF.getAlphaInterpolation( json ) );
    
    // A presentation-state Modality LUT overrides the transfer-function range and reallocates rgb
    // to its output size plus the offset, because applyModLut later indexes the table by Modality
    // LUT output values.
    int range = TF.getRange( json );
    {
      final int modLutSize = resolveModLutSize( ps );
      if( modLutSize > 0 ){
        range = modLutSize;
        rgb = new int[ Math.min( modLutSize + valTra.getOptimizedValueOffset(), 65536 ) ];
      }
    }

    String lutMode = TF.getSpecialLutMode( json );
    // The piecewise path handles no special mode, LINEAR, and any case where resolveSigmoid chose
    // a sigmoid curve; the other modes go to the VOI or palette overload.
    if( lutMode == null
        || "LINEAR".equals( lutMode ) || sigmoid ){
      update( alphas, colors, range, invert, sigmoid, alphasSmooth );
    } else {
      update( alphas, colors, range, invert, lutMode, TF.getLutId( json ) );
    }
    
    // The ticket is stored only after the table is fully rebuilt, so a request with the same
    // ticket is ignored afterwards.
    stateTicket = ticket;
    return this;
  }
  
  protected void update( JSONArray alphas, JSONArray colors, int range,
                         final boolean invert,
                         final boolean sigmoid, final boolean alphasSmooth ){

    // Inversion mirrors stop positions inside the span from the first to the last stop and
    // reverses their order so they stay ascending. Example: stops at 0.2, 0.5, 0.9 become 0.2,
    // 0.6, 0.9, carrying the colors of the former 0.9, 0.5 and 0.2 stops. Both arrays must be
    // non-empty here, or getJSONArray(0) throws.
    if( invert ){
      double first = colors.getJSONArray( 0 ).getDouble( 0 );
      double last = colors.length() > 1 ? colors.getJSONArray( colors.length() - 1 ).getDouble( 0 ) : first;

      final JSONArray colorsInv = new JSONArray();
      for( int i = colors.length() - 1; i >= 0; i-- ){
        final JSONArray c = colors.getJSONArray( i );
        colorsInv.put( new JSONArray().put( first + ( last - c.getDouble( 0 ) ) ).put( c.getJSONArray( 1 ) ) );
      }
      
      first = alphas.getJSONArray( 0 ).getDouble( 0 );
      last = alphas.length() > 1 ? alphas.getJSONArray( alphas.length() - 1 ).getDouble( 0 ) : first;

      final JSONArray alphasInv = new JSONArray();
      for( int i = alphas.length() - 1; i >= 0; i-- ){
        final JSONArray a = alphas.getJSONArray( i );
        alphasInv.put( new JSONArray().put( first + ( last - a.getDouble( 0 ) ) ).put( a.getDouble( 1 ) ) );
      }
      
      alphas = alphasInv;
      colors = colorsInv;
    }
    
    // May be null; when present it replaces the stop colors during applyRGB.
    final PresentationLut pLut = PresentationLut.create( ps, valTra.hasSignedOffset(), 16 );

    final ILutInterpolator li = sigmoid ? new SigmoidLutInterpolator() : new LinearLutInterpolator( );
    
    // Order matters: RGB is written first with the alpha byte at zero, the background is read from
    // that, alpha is ORed into the top byte, and only then does the Modality LUT remap the
    // finished entries.
    applyRGB( colors, range, valTra, pLut, invert, li );
    
    this.rgb_bgnd = resolveBgnd( dcm, this.rgb, invert, padding );

    applyAlpha( alphas, range, valTra, pLut, alphasSmooth );
    applyModLut( dcm, ps, valTra );
    
    // Padding runs last, so it acts on the array left after any Modality LUT remap.
    if( padding != null ){
      padding.apply( rgb, 0xff << 24 );
    }
  }

 protected void update( JSONArray alphas, JSONArray colors, int range, final boolean invert,
                         final String lutMode, final String lutId ){
    
    // Picks the VOI LUT item whose LUTExplanation equals lutId, falling back to the first item
    // when no id is given or none matches.
    if( TF.LutMode_VOILUT.equals( lutMode ) ){
      final DicomElement vlSeq = resolveLut( dcm, ps );
      DicomObject vlObj = null;
      if( lutId != null ){
        int i = 0;
        // The empty loop body only advances i; an index equal to countItems means no match.
        for( ; i < vlSeq.countItems() && ! lutId.equals(
          vlSeq.getDicomObject( i ).getString( Tag.LUTExplanation ) ); i++ ){}
        if( i < vlSeq.countItems() ){
          vlObj = vlSeq.getDicomObject( i );
        }
      }
      if( vlObj == null ){
        vlObj = vlSeq.getDicomObject();
      }
      
      // The second descriptor value is the first mapped stored value; the short cast makes
      // descriptor values above 32767 wrap to negative.
      final int[] vlDesc = vlObj.getInts( Tag.LUTDescriptor );
      final short[] vlData = vlObj.getShorts( Tag.LUTData );

      final PresentationLut pLut = PresentationLut.create( ps, valTra.hasSignedOffset(), 16 );      
      
      // Only the first and last LUT entries are compared, and the larger one becomes the divisor
      // that brings LUT outputs into 0..1.
      final int maxIntensity1 = vlData[ 0 ] & 0xffff;
      final int maxIntensity2 = vlData[ vlData.length - 1 ] & 0xffff;
      final int maxIntensity = maxIntensity1 > maxIntensity2 ? maxIntensity1 : maxIntensity2;
      
      applyVoiLut( alphas, colors, range, valTra.getOptimizedValueOffset(), vlData, (short) vlDesc[1],
                   maxIntensity, pLut, invert );
      
      applyModLut( dcm, ps, valTra );
      
    } else if( TF.LutMode_PaletteLUT.equals( lutMode ) ){

      // Descriptor value 0 is the entry count and value 2 is the bits per entry; only the red
      // descriptor is read, and its values are used for all three channels.
      final int[] rpdesc = dcm.getInts( Tag.RedPaletteColorLookupTableDescriptor );
      final short[] rpdata = dcm.getShorts( Tag.RedPaletteColorLookupTableData );
      final short[] gpdata = dcm.getShorts( Tag.GreenPaletteColorLookupTableData );
      final short[] bpdata = dcm.getShorts( Tag.BluePaletteColorLookupTableData );

      applyPaletteColorLut( colors, rpdesc[0], rpdesc[2],
                            rpdata, gpdata, bpdata );
    }
    
    
    // Runs after either branch; when the mode matches neither branch, rgb keeps its previous
    // contents.
    this.rgb_bgnd = resolveBgnd( dcm, this.rgb, invert, padding );

    if( padding != null ){
      padding.apply( rgb, 0xff << 24 );
    }
  }

  /**
   * Prefers the VOI LUT Sequence inside the first item of the presentation state's Softcopy VOI
   * LUT Sequence and otherwise uses the instance's own sequence.
   */
  private DicomElement resolveLut( final DicomObject dcm, final DicomObject ps ){
	
    if( ps != null ){
      final DicomElement slSeq = ps.get( Tag.SoftcopyVOILUTSequence );
      if( slSeq != null && ! slSeq.isEmpty() ){
        final DicomObject slObj = slSeq.getDicomObject();
        final DicomElement vlSeq = slObj.get( Tag.VOILUTSequence );
        if( vlSeq != null && ! vlSeq.isEmpty() ){
          return vlSeq;
        }
      }
    }
	
    return dcm.get( Tag.VOILUTSequence );
  }
  
  /**
   * Walks the color stops in order: entries before the first stop get its color, entries between
   * stops are interpolated, and entries after the last stop get its color; interpolators with
   * boundary handling take over both ends.
   */
  protected void applyRGB( JSONArray colors, int range, 
                           final IValueTrafo valTra, final PresentationLut pLut, final boolean invert,
                           final ILutInterpolator li ){
    
    int currPos = 0;
    
    int currColorIdx = -1;
    int currColorValR = 0, currColorValG = 0, currColorValB = 0;
    int nextColorValR = 0, nextColorValG = 0, nextColorValB = 0;
    double currColorPos = 0.0, nextColorPos = 0.0;

    if( colors.length() > 0 ){
      currColorIdx = 0;
      final JSONArray entry = colors.getJSONArray( 0 );
      currColorPos = getPos( entry, range, valTra );
      {
	final JSONArray colorVal = entry.getJSONArray( 1 );
	currColorValR = colorVal.getInt( 0 );
	currColorValG = colorVal.getInt( 1 );
	currColorValB = colorVal.getInt( 2 );
	nextColorValR = currColorValR;
	nextColorValG = currColorValG;
	nextColorValB = currColorValB;
      }
    }

    if( colors.length() > 1 ){
      final JSONArray entry = colors.getJSONArray( 1 );
      nextColorPos = getPos( entry, range, valTra );
      final JSONArray colorVal = entry.getJSONArray( 1 );
      nextColorValR = colorVal.getInt( 0 );
      nextColorValG = colorVal.getInt( 1 );
      nextColorValB = colorVal.getInt( 2 );
    }

    // Skips leading stops while the following stop still lies at a negative index, so
    // interpolation starts with the segment that contains index 0.
    while( nextColorPos < 0.0 && currColorIdx + 2 < colors.length() ){
  	currColorIdx++;
  	currColorPos = nextColorPos;
  	currColorValR = nextColorValR;
  	currColorValG = nextColorValG;
  	currColorValB = nextColorValB;

        final JSONArray entry = colors.getJSONArray( currColorIdx + 1 );
        nextColorPos = getPos( entry, range, valTra );
        final JSONArray colorVal = entry.getJSONArray( 1 );
        nextColorValR = colorVal.getInt( 0 );
        nextColorValG = colorVal.getInt( 1 );
        nextColorValB = colorVal.getInt( 2 );
    }
    
    int currColorVal = currColorValR << 16 | currColorValG << 8 | currColorValB;
    if( pLut != null ){
      currColorVal = pLut.getColor( 0.0 );
    }
    
    {
      // Clamping to the table length keeps stops beyond the table from writing past its end.
      double saveMax = Math.min( currColorPos, rgb.length );
      
      if( ! li.isBoundaryHandling() ){
        while( currPos < saveMax ){
  	  rgb[ currPos ] = currColorVal;
  	  currPos++;
        }
      } else {
        final JSONArray next = currColorIdx < colors.length() -1
          ? colors.getJSONArray( currColorIdx + 1 ) : colors.getJSONArray( currColorIdx );
        // handlePre fills the leading entries itself and returns the index where interpolation
        // continues.
        currPos = li.handlePre( rgb, currPos, currColorPos,
                                colors.getJSONArray( currColorIdx ), getPos( next, range, valTra ), next );
      }
    }

    while( currColorIdx + 1 < colors.length() ){
      final double saveMax = Math.min( nextColorPos, rgb.length );

      while( currPos < saveMax ){
	// A segment length of at least 1 avoids dividing by zero when two stops map to the same index.
	// Example: stops at 100 and 200 give a = 0.5 at index 150.
	final double l = nextColorPos - currColorPos > 1.0
          ? nextColorPos - currColorPos : 1.0;
	final double a = (currPos - currColorPos) / l;
	
        // With a presentation LUT, the color comes from the fraction within the current segment,
        // not from the stop colors.
        if( pLut != null ){
          rgb[ currPos ] = pLut.getColor( a );
        } else {
          int colR = li.interpol( currColorValR, nextColorValR, a );
          int colG = li.interpol( currColorValG, nextColorValG, a );
          int colB = li.interpol( currColorValB, nextColorValB, a );
          // Only the upper bound is clamped; values below 0 are not limited here.
          if( colR > 255 ){
    	    colR = 255;
          }
          if( colG > 255 ){
    	    colG = 255;
          }
          if( colB > 255 ){
    	    colB = 255;
          }
          // Packed with a zero alpha byte; applyAlpha fills that byte later.
          rgb[ currPos ] = colR << 16 | colG << 8 | colB;
        }
	currPos++;
      }
      
      currColorIdx++;
      currColorPos = nextColorPos;
      currColorValR = nextColorValR;
      currColorValG = nextColorValG;
      currColorValB = nextColorValB;

      if( currColorIdx + 1 < colors.length() ){
        final JSONArray entry = colors.getJSONArray( currColorIdx + 1 );
        nextColorPos = getPos( entry, range, valTra );
        final JSONArray colorVal = entry.getJSONArray( 1 );
        nextColorValR = colorVal.getInt( 0 );
        nextColorValG = colorVal.getInt( 1 );
        nextColorValB = colorVal.getInt( 2 );
      }
    }

    if( ! li.isBoundaryHandling() ){
      currColorVal = currColorValR << 16 | currColorValG << 8 | currColorValB;
      if( pLut != null ){
        currColorVal = pLut.getColor( 1.0 );
      }
      while( currPos < rgb.length ){
        rgb[ currPos ] = currColorVal;
        currPos++;
      }
    } else {
      // handlePost gets the last stop together with the stop before it (or the last stop again
      // when only one exists) and fills the tail itself.
      final JSONArray prev = currColorIdx > 0
        ? colors.getJSONArray( currColorIdx - 1 ) : colors.getJSONArray( currColorIdx );
      li.handlePost( rgb, currPos, currColorPos, colors.getJSONArray( currColorIdx ),
                     getPos( prev, range, valTra ), prev );
    }
  }
  
  /**
   * Same stop walk as applyRGB, but it writes only the top byte by ORing alpha into existing
   * entries, so any bits already in that byte stay set.
   */
  protected void applyAlpha( JSONArray alphas, int range,
                             final IValueTrafo valTra, final PresentationLut pLut,
                             final boolean alphasSmooth ){ 
    
    int currPos = 0;
    
    int currAlphaIdx = -1;
    int currAlphaVal = 0;
    int nextAlphaVal = 0;
    double currAlphaPos = 0.0, nextAlphaPos = 0.0;

    if( alphas.length() > 0 ){
      currAlphaIdx = 0;
      final JSONArray entry = alphas.getJSONArray( 0 );
      currAlphaPos = getPos( entry, range, valTra );
      // Alpha stops hold 0..1 and are scaled with truncation, so 0.5 becomes 127.
      currAlphaVal = (int)( entry.getDouble( 1 ) * 255.0 );
      nextAlphaVal = currAlphaVal;
    }

    if( alphas.length() > 1 ){
      final JSONArray entry = alphas.getJSONArray( 1 );
      nextAlphaPos = getPos( entry, range, valTra );
      nextAlphaVal = (int)( entry.getDouble( 1 ) * 255.0 );
    }

    while( nextAlphaPos < currPos && currAlphaIdx + 2 < alphas.length() ){
  	currAlphaIdx++;
  	currAlphaPos = nextAlphaPos;
  	currAlphaVal = nextAlphaVal;
        
        final JSONArray entry = alphas.getJSONArray( currAlphaIdx + 1 );
        nextAlphaPos = getPos( entry, range, valTra );
        nextAlphaVal = (int)( entry.getDouble( 1 ) * 255.0 );
    }
    
    {
      double saveMax = Math.min( currAlphaPos, rgb.length );
      while( currPos < saveMax ){
        rgb[ currPos ] = rgb[ currPos ] | currAlphaVal << 24;
        currPos++;
      }
    }
    
    while( currAlphaIdx + 1 < alphas.length() ){
      final double saveMax = Math.min( nextAlphaPos, rgb.length );

      while( currPos < saveMax ){
	final double l = nextAlphaPos - currAlphaPos != 1.0 ? nextAlphaPos - currAlphaPos : 1.0;
	double a = (currPos - currAlphaPos) / l;
	if( alphasSmooth ){
	  // Smoothstep easing: a = 0.25 becomes 0.25 * 0.25 * 2.5 = 0.15625, flattening the curve near
	  // both stops.
	  a = a*a *(3.0-2.0*a);
	}
	// Adding 0.5 rounds the blend: from 0 to 255 at a = 0.5 this gives 128.
	int alpha = (int)( currAlphaVal * (1.0-a) + nextAlphaVal * a + 0.5 );
	if( alpha > 255 ){
	  alpha = 255;
    	}
	rgb[ currPos ] = rgb[ currPos ] | alpha << 24;
	currPos++;
      }
      
      currAlphaIdx++;
      currAlphaPos = nextAlphaPos;
      currAlphaVal = nextAlphaVal;
      if( currAlphaIdx + 1 < alphas.length() ){
        final JSONArray entry = alphas.getJSONArray( currAlphaIdx + 1 );
        nextAlphaPos = getPos( entry, range, valTra );
        nextAlphaVal = (int)( entry.getDouble( 1 ) * 255.0 );
      }
    }
    
    {
      // Entries past the last stop keep its alpha.
      while( currPos < rgb.length ){
        rgb[ currPos ] = rgb[ currPos ] | currAlphaVal << 24;
        currPos++;
      }
    }
  }

  /**
   * Scales the 0..1 stop position to range - 1, maps it through st2da, and truncates to a whole
   * table index. Example: 0.5 with range 4096 passes 2047.5 to st2da.
   */
  private static double getPos( final JSONArray entry, final int range, final IValueTrafo valTra ){
    return (int) valTra.st2da( entry.getDouble( 0 ) * (range- 1 ) );
  }

  protected void applyVoiLut( final JSONArray alphas, final JSONArray colors, final int range, final int signOffset,
                              final short[] lut, final int base, final double normalize,
                              final PresentationLut pLut, final boolean invert ){
    // take range from alpha
    JSONArray fr = alphas.getJSONArray( 0 );
    // The window bounds come from the first two alpha stops, shifted by the sign offset and the
    // LUT's first mapped value into table index space; a zero-width window falls back to 0..1.
    double fI = fr.getDouble( 0 ) * ( range - 1 ) + signOffset + base;
    JSONArray to = alphas.length() > 1 ? alphas.getJSONArray( 1 ) : fr;
    double tI = to.getDouble( 0 ) * ( range - 1 ) + signOffset + base;
    if( tI - fI == 0 ){
        fI = 0.0;
        tI = 1.0;
    }
    // color of first segment!
    JSONArray co = colors.getJSONArray( 0 );
    // The first color stop tints the whole VOI output.
    double cR = co.getJSONArray( 1 ).getInt( 0 );
    double cG = co.getJSONArray( 1 ).getInt( 1 );
    double cB = co.getJSONArray( 1 ).getInt( 2 );

    int i = (int)Math.min( Math.max( 0.0, fI ), rgb.length );
    
    // Color for entries below the window: the normalized LUT entry at the low end, or at the high
    // end when inverted. It is packed with a zero alpha byte.
    double lastNor = ( (lut[ invert ? lut.length - 1 : 0 ] & 0xffff) / normalize );
    int lastR = 0xff & (int)(cR * lastNor + 0.5);
    int lastG = 0xff & (int)(cG * lastNor + 0.5);
    int lastB = 0xff & (int)(cB * lastNor + 0.5);
    int lastRgb = lastR << 16 | lastG << 8 | lastB;

    int l = (int)Math.max( Math.min( rgb.length, tI ), 0.0 );

    // values above the window
    {
        double lNor = ( (lut[ invert ? 0 : lut.length - 1 ] & 0xffff) / normalize );
        int lR = 0xff & (int)(cR * lNor + 0.5);
        int lG = 0xff & (int)(cG * lNor + 0.5);
        int lB = 0xff & (int)(cB * lNor + 0.5);
        int lRgb = 0xff000000 | lR << 16 | lG << 8 | lB;
        // Scales window positions onto LUT indices; a 1000-entry window over a 4096-entry LUT
        // advances about 4.095 LUT entries per table entry, and alpha ramps from 0 to 255 across
        // the same window.
        double scale = (double)(lut.length - 1) / (l - i);
        double alpha = 255.0 / (l - i); 
        // Per-channel factors: with cR = 255 and a normalizer of 4095, a LUT value of 4095 gives
        // 4095 * 256 / 4096 = 255.94, which truncates to 255.
        double nR = (cR+1)/(normalize + 1);
        double nG = (cG+1)/(normalize + 1);
        double nB = (cB+1)/(normalize + 1);

        if( pLut != null ){
          lastRgb = pLut.getAlphaColor( 0.0 );
        }
        
        // map the window through the VOI LUT
        for( int r = i; r < l; r++ ){
            int lutIdx = (int)( (r-i) * scale + 0.5 );
            // Inversion reads the LUT from its far end instead of mirroring the window.
            if( invert ) lutIdx = lut.length -1 - lutIdx;
            int cuLut = lut[ lutIdx ] & 0xffff;

            if( pLut != null ){ // fuse color
              rgb[r] = pLut.getAlphaColor( cuLut / normalize );
            } else { // plain colored interpolation
              int cuR = 0xff & (int)(cuLut * nR );
              int cuG = 0xff & (int)(cuLut * nG );
              int cuB = 0xff & (int)(cuLut * nB );
              int cuA = 0xff & (int)( ( r - i ) * alpha + 0.5 );
              rgb[r] = cuA << 24 | cuR << 16 | cuG << 8 | cuB;
            }
        }
        if( pLut != null ){
          lRgb = pLut.getAlphaColor( 1.0 );
        }
        // fill above the window
        for( int r = l; r < rgb.length; r++ ){
            // lRgb is fully opaque, unlike the below-window color unless a presentation LUT
            // replaced it.
            rgb[r] = lRgb;
        }
    }

    // fill below the window
    for( int r = 0; r < i; r++ ){
        rgb[r] = lastRgb;
    }
  }
  
  /**
   * Converts the palette to opaque ARGB, keeping the top 8 bits of each entry; with 16-bit entries
   * the shift is 8.
   */
  protected void applyPaletteColorLut( final JSONArray colors, final int length, final int bits,
                                       final short[] red, final short[] green, final short[] blue ){
    final int shift = bits - 8;
    // Removes all color stops except the last from the caller's JSON array.
    while( colors.length() > 1 ){ colors.remove( 0 ); }
    // A descriptor length of 0 stands for 65536 entries, and the count is limited to the table
    // size.
    final int entries = Math.min( length == 0 ? 65536 : length, rgb.length );
    for( int i = 0; i < entries; i++ ){
      final int redi = (red[i] >> shift) & 0xff;
      final int greeni = (green[i] >> shift) & 0xff;
      final int bluei = (blue[i] >> shift) & 0xff;
      
      rgb[i] = 0xff << 24 | redi << 16 | greeni << 8 | bluei;
    }
  }
  
  /**
   * Replaces rgb with a table indexed by stored value, where each entry is looked up through the
   * presentation state's Modality LUT and then through the current table; it does nothing without
   * that sequence or a descriptor of at least three values.
   */
  protected void applyModLut( final DicomObject dcm, final DicomObject ps, final IValueTrafo vt ){
 
    if( ps == null ){
      return;
    }
    
    final DicomElement modSeq = ps.get( Tag.ModalityLUTSequence );
    if( modSeq == null || modSeq.isEmpty() ){
      return;
    }
    
    final DicomElement modInsSeq = dcm.get( Tag.ModalityLUTSequence );
    if( modInsSeq != null && ! modInsSeq.isEmpty() ){
      System.out.println( "Help! We are screwed mod LUT in instance and in PR" );
    }

    final DicomObject mlObj = modSeq.getDicomObject();
    final short[] mDsc = mlObj.getShorts( Tag.LUTDescriptor );
    final short[] mLut = mlObj.getShorts( Tag.LUTData );
    if( mDsc.length < 3 ) return;
    
    final int bitsStored = DcmValue.getBitsStored( dcm );
    
    // Sign extension for signed data. Example with 12 bits stored: the mask is 0xF800 and the
    // check bit is 0x800, so a value with bit 11 set gets bits 11 through 15 set.
    final int negPaddingMsk = vt.hasSignedOffset() ? ((short) 0x8000 >>> 16 - bitsStored) & 0xffff : 0;
    final int negPaddingChk = vt.hasSignedOffset() ? 1 << bitsStored - 1 : 0;
    
    int minVal = mDsc[1];
    int size = vt.getSafeValueRange();
    final int offs = vt.getOptimizedValueOffset();
    size = Math.min( size + offs, 65536 );
    
    final int[] _pixels = new int[ size ];  

    for( int i = 0; i < _pixels.length; i++ ){
      int p = i - offs;
      if( ( p & negPaddingChk ) != 0 ){
        p |= negPaddingMsk; // sign extend
      } 
      // Values below the first mapped value use the first LUT entry, and values past the table end
      // use the last one.
      final int l = p-minVal;
      if( l < 0 ){
        p = 0xffff & mLut[0];
      } else if( l >= mLut.length ){
        p = 0xffff & mLut[mLut.length-1];
      } else {
        p = 0xffff & mLut[l];
      }
      // Each Modality LUT output indexes the previous table, which update sized to the LUT's
      // output size plus the offset.
      _pixels[i] = rgb[p];
    }

    rgb = _pixels;

  }
  
  public int[] getRgb(){
    // Returns the live array, and later updates write into it.
    return rgb;
  }
  
  public int getBgnd(){
    return rgb_bgnd;
  }

  /**
   * Plots each channel as dots on the LazyLut.dbg image; x is scaled to its width, and values
   * 0..255 map into the middle half of its height.
   */
  protected static void debugDisplayLUT( final int[] rgb ){
    
    if( LazyLut.dbg == null ){
      return;
    }

    for( int i = 0; i < rgb.length; i++ ){
      final int col = rgb[i]; 
      
      final int wi = LazyLut.dbg.getWidth();
      final int hi = LazyLut.dbg.getHeight();
      final double relX = (double) wi  / rgb.length;
      final double offY = hi / 4.0;
      final double relY = (hi / 2.0) / 255.0;
    
      final int r = col >> 16 & 0xff;
      final int g = col >>  8 & 0xff;
      final int b = col & 0xff;
    
      final Graphics2D gc = (Graphics2D) LazyLut.dbg.getGraphics();
      gc.setColor( Color.blue );
      gc.fillOval( (int) (i * relX), hi-(int) (b * relY + offY), 2, 2 ); 
      gc.setColor( Color.green );
      gc.fillOval( (int) (i * relX), hi-(int) (g * relY + offY), 2, 2 ); 
      gc.setColor( Color.red );
      gc.fillOval( (int) (i * relX), hi-(int) (r * relY + offY), 2, 2 ); 
    }
  }
  
  @Override
  public Object clone(){
    try {
      final LookupTable c = (LookupTable)super.clone();
      
      c.rgb = new int[ rgb.length ];
      System.arraycopy( rgb, 0, c.rgb, 0, rgb.length );
      
      return c;
    } catch( final CloneNotSupportedException cnse ){
      cnse.printStackTrace();
      return null;
    }
  }
  
}
