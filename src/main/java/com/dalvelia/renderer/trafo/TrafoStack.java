/*
 * Keeps an ordered chain of transforms, starting with a fixed identity element followed by the
 * runtime transforms, and caches each element's accumulated matrix together with the validate
 * ticket it was computed from. getStackBefore and getStackBeforeIncluding walk the chain and
 * recompute accumulated matrices from the first stale element onward. validate compares the summed
 * tickets with ticketState and, when they differ, builds a new TrafoState holding the data,
 * display and patient matrices plus the scale-to-fit. The display getters call validate and then
 * read that state. resizeDisplay and reset set ticketState to -1 so the next read rebuilds the
 * state.
 */
package com.dalvelia.renderer.trafo;

import com.dalvelia.renderer.localspace.LocalSpaceTrafo;
import com.dalvelia.renderer.monitorspace.MonitorSpaceTrafo;
import com.dalvelia.renderer.patientspace.PatientSpaceTrafo;
import com.dalvelia.renderer.trafo.identity.IdentityTrafo;
import com.dalvelia.utils.IntHashtable;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

@SuppressWarnings("unchecked")

public class TrafoStack implements Cloneable
{
  /**
   * Last size passed to resizeDisplay; a call with the same width and height does nothing.
   */
  protected int width;
  protected int height; 
  /**
   * Index 0 is always the identity Init element, whose accu is set once; the ticket and matrix
   * loops start at 1 and read element i-1's accu as their input.
   */
  protected List<TrafoElement> stack;
  /**
   * Replaced as a whole by validate, never modified in place; it stays null until the first
   * successful validate.
   */
  protected TrafoState state;
  /**
   * Ticket sum the current state was built from; -1 marks the state as stale, so validate rebuilds
   * it.
   */
  protected  int ticketState = -1;
  protected PatientSpaceTrafo patTrafo;
  protected MonitorSpaceTrafo monTrafo;
  protected LocalSpaceTrafo locTrafo;
  protected TrafoGeometry geo;
  /**
   * Once set to true it stays true until refreshInitialization clears it.
   */
  protected boolean initialized = false;

  public TrafoStack(PatientSpaceTrafo patTrafo, 
                    LocalSpaceTrafo locTrafo,
                    List<ITrafo> runtimeTrafos,
                    TrafoGeometry geo)
  {
    this.geo = geo;
    this.patTrafo = patTrafo;
    this.locTrafo = locTrafo;
    // The identity element's accu and ticket are filled here because getStackBefore never
    // recomputes index 0.
    TrafoElement firstElement = new TrafoElement(new IdentityTrafo(), TrafoElement.Type.Init);
    firstElement.accu = firstElement.trafo.getMatrix(new Matrix4d());
    firstElement.ticket = firstElement.trafo.getValidateTicket();
    int stackSize = runtimeTrafos.size() + 1;
    stack = new ArrayList<TrafoElement>(stackSize);
    stack.add(firstElement);
    for (int i = 0; i < runtimeTrafos.size(); i++)
      stack.add(new TrafoElement(runtimeTrafos.get(i), TrafoElement.Type.Runtime));
    
    monTrafo = new MonitorSpaceTrafo(patTrafo, this);    
  }
  
  public TrafoGeometry getGeometry() 
  {
	  return geo;
  }

  public PatientSpaceTrafo getPatientSpaceTrafo()
  {
    return patTrafo;
  }
  
  public MonitorSpaceTrafo getMonitorSpaceTrafo()
  {
    return monTrafo; 
  }
  
  public LocalSpaceTrafo getLocalSpaceTrafo()
  {
    return locTrafo;
  }
  
  public void refreshInitialization()
  {
    initialized = false;
  }
  
  protected boolean isInitialized()
  {
    if (initialized)
      return true;
    // True only when every runtime ticket is non-negative and the sum including the local-space
    // ticket is positive; for example, tickets 0 and 0 plus local 0 give 0, so it stays
    // uninitialized.
    initialized = getPixelTicket() > 0;
    return initialized;
  }
  
  /**
   * Sums pixel tickets of the runtime elements plus the local-space trafo; any negative element
   * ticket makes the result -1. For example, 2 and 3 with local 1 give 6.
   */
  public int getPixelTicket()
  {
    int pixelTicket = 0;
    for (int i = 1; i < stack.size(); i++)
    {
      int pTicket = stack.get(i).trafo.getPixelTicket();
      if (pTicket < 0)
        return -1;
      pixelTicket += pTicket;
    }
    return pixelTicket + locTrafo.getPixelTicket();
  }
  
   /**
    * Like getPixelTicket but stops before the element with the given id and leaves out the
    * local-space ticket; a null or unknown id sums all runtime elements.
    */
   public int getPixelTicketBefore(String id)
  {
    int pixelTicket = 0;
    for (int i = 1; i < stack.size(); i++)
    {
      TrafoElement el = stack.get(i);
      if ((id != null) && el.trafo.getId().equals(id))
        break;
      int pTicket = el.trafo.getPixelTicket();
      if (pTicket < 0)
        return -1;
      pixelTicket += pTicket;
    }
    return pixelTicket;
  }
  
  /**
   * Sum of the runtime elements' validate tickets plus the patient-space ticket; validate compares
   * it with ticketState.
   */
  public int getValidateTicket()
  {
    int currTicket = 0;
    for (int i = 1; i < stack.size(); i++)
      currTicket += stack.get(i).trafo.getValidateTicket();
    return currTicket + patTrafo.getTicket();
  }
  
  protected synchronized void validate()
  {
    int currTicket = getValidateTicket();
    // Nothing changed since the last build, so the cached state is kept.
    if (currTicket == ticketState && state != null)
      return;
    
    // Stored before computing; each failure path below puts it back to -1 so the next call
    // retries.
    ticketState = currTicket;
    Matrix4d da2di = getStackBefore(null);
    if (da2di == null)
    {
      ticketState = -1;
      return;
    }
    
    // Accumulated matrix up to but excluding the element with id "img.zoom"; without such an
    // element this is the whole chain.
    Matrix4d scalingBefore = getStackBefore("img.zoom");
    double scale2Fit = scalingBefore.getScale();
    if (scale2Fit < 0)
    {
      ticketState = -1;
      return;
    }
    Matrix4d di2da = new Matrix4d();
    di2da.invert(da2di);

    Matrix4d pa2di = new Matrix4d(da2di);
    // pa2di = da2di * patientToData, so a patient point is first taken to data space and then to
    // the display.
    pa2di.mul(getPatientSpaceTrafo().getPatientToData());

    Matrix4d di2pa = new Matrix4d(getPatientSpaceTrafo().getDataToPatient());
    // di2pa = dataToPatient * di2da, the reverse path of pa2di.
    di2pa.mul(di2da);
    state = new TrafoState(da2di, di2da, pa2di, di2pa, scale2Fit);
  }

  /**
   * Searches runtime elements only; the identity element at index 0 is never returned.
   */
  public ITrafo getTrafo(String id)
  {
    for (int i = 1; i < stack.size(); i++)
    {
      TrafoElement el = stack.get(i);
      if ((id != null) && el.trafo.getId().equals(id))
        return el.trafo;
    }
    return null;
  }
  
  /**
   * Returns the cached accumulated matrix of the element just before the one with the given id,
   * refreshing stale elements on the way; the matrix is the cached object itself, so changing it
   * alters the cache. The element with the id itself is not refreshed.
   */
  public Matrix4d getStackBefore(String id)
  {
    boolean clean = true;
    for (int i = 1; i < stack.size(); i++)
    {
      TrafoElement el = stack.get(i);
      if ((id != null) && el.trafo.getId().equals(id))
        return stack.get(i-1).accu;

      if (!clean || (el.ticket != el.trafo.getValidateTicket()))
      {
        el.accu = el.trafo.getMatrix(new Matrix4d(stack.get(i-1).accu));
        if (el.accu == null)
        {
          // The failed element gets ticket -2 and null is returned, which validate treats as
          // failure.
          el.ticket = -2;
          return null;
        }
        else
        {
          // we have calculated a new matrix for this trafo
          // this means that all following trafos must (!) calculate a new
          // matrix too. Only when the previous trafo did not calculate a new
          // matrix it is possible that there a some more trafos making use
          // of a buffered matrix...
          clean = false;
          // set the new ticket
          el.ticket = el.trafo.getValidateTicket();
        }
      }
    }
    // No element matched (or id was null): the accumulated matrix of the last element, i.e. the
    // whole chain.
    return stack.get(stack.size()-1).accu;
  }
  
  /**
   * Same refresh walk as getStackBefore, but the element with the given id is refreshed first and
   * its own accumulated matrix is returned. For example, with elements A, B, C and id B, the
   * result covers A and B.
   */
  public Matrix4d getStackBeforeIncluding(String id)
  {
    boolean clean = true;
    for (int i = 1; i < stack.size(); i++)
    {
      TrafoElement el = stack.get(i);
      if (!clean || (el.ticket != el.trafo.getValidateTicket()))
      {
        el.accu = el.trafo.getMatrix(new Matrix4d(stack.get(i-1).accu));
        if (el.accu == null)
        {
          el.ticket = -2;
          return null;
        }
        else
        {
          // we have calculated a new matrix for this trafo
          // this means that all following trafos must (!) calculate a new
          // matrix too. Only when the previous trafo did not calculate a new
          // matrix it is possible that there a some more trafos making use
          // of a buffered matrix...
          clean = false;
          // set the new ticket
          el.ticket = el.trafo.getValidateTicket();
        }
      }      
      if ((id != null) && el.trafo.getId().equals(id))
        return stack.get(i).accu;
    }
    return stack.get(stack.size()-1).accu;
  }
  
  public Matrix4d getStackAfter(String id)
  {
    return getStackAfterUntil(id, null);
  }
  
  /**
   * Builds a fresh product, from identity, of the elements strictly after id, stopping before
   * until; nothing is cached. If id is absent, or until comes before id, the result is the
   * identity.
   */
  public Matrix4d getStackAfterUntil(String id, String until)
  {
    Matrix4d ret = new Matrix4d();
    ret.setIdentity();
    boolean found = false;
    for (int i = 1; i < stack.size(); i++)
    {
      TrafoElement el = stack.get(i);
      if ((until != null) && el.trafo.getId().equals(until))
        return ret;
      
      if (found)
        ret = el.trafo.getMatrix(ret);
      
      if (el.trafo.getId().equals(id))
        found = true;
    }
    return ret;
  }  
  
  
  /**
   * Unlike the other getters, returns null until isInitialized holds, without calling validate.
   */
  public TrafoState getState()
  {
    if (!isInitialized())
    {
      return null;
    }
    validate();
    return state;
  }
    
  public Matrix4d getDataToDisplay()
  {
    validate();
    // Read once into a local so the null check and the getter use the same state even if validate
    // replaces it meanwhile.
    TrafoState state_ = state;
    if (state_ == null)
      return null;
    return state_.getDataToDisplay();
  }
  
  public Matrix4d getDisplayToData()
  {
    validate();
    TrafoState state_ = state;
    if (state_ == null)
      return null;
    return state_.getDisplayToData();
  }
  
  public Matrix4d getPatientToDisplay()
  {
    validate();
    TrafoState state_ = state;
    if (state_ == null)
      return null;
    return state_.getPatientToDisplay();
  }
  
  public Matrix4d getDisplayToPatient()
  {
    validate();
    TrafoState state_ = state;
    if (state_ == null)
      return null;
    return state_.getDisplayToPatient();
  }
  
  /**
   * -1 signals that no state could be built.
   */
  public double getScaleToFit()
  {
    validate();
    TrafoState state_ = state;
    if (state_ == null)
      return -1;
    return state_.getScaleToFit();
  }
  
  /**
   * Searches from index 0, so the identity element can also supply a view.
   */
  public ITrafoView createTrafoView(String id)
  {
    for (int i = 0; i < stack.size(); i++)
    {
      ITrafo trafo = stack.get(i).trafo;
      if (trafo.getId().equals(id))
        return trafo.createTrafoView(this);
    }
    return null;
  }
  
  public synchronized void resizeDisplay(int width, int height)
  {
    if ((this.width == width) && (this.height == height))
      return;
    
    this.width = width;
    this.height = height;
    
    // Every element, including the identity, is told the new size along with the patient-space
    // info.
    for (int i = 0; i < stack.size(); i++)
      stack.get(i).trafo.resizeDisplay(width, height, patTrafo.getInfo());
    ticketState = -1;  
  }
  
  public int getDispWidth()
  {
    return width;
  }
  
  public int getDispHeight()
  {
    return height;
  }
  
  /**
   * Resets this stack, then blends each element that has a view here and matching views by id in
   * prev and next; other elements keep their reset values.
   */
  public void blend(TrafoStack prev, 
                    TrafoStack next, 
                    TrafoStack prevPrev,
                    TrafoStack nextNext,
                    double factor)
  {
    reset();
    for (int i = 0; i < stack.size(); i++)
    {
      ITrafo trafo = stack.get(i).trafo;
      ITrafoView tV = trafo.createTrafoView(this);
      if (tV == null)
        continue;
      
      ITrafoView pV = prev.createTrafoView(trafo.getId());
      ITrafoView nV = next.createTrafoView(trafo.getId());
      if ((pV == null) || (nV == null))
        continue;
      tV.blend(prev, next, prevPrev, nextNext, pV, nV, factor);
    }
  }

  @Override
  public TrafoStack clone()
  {
    return clone(null);
  }
  
  /**
   * super.clone copies fields by reference, so geo, patTrafo, monTrafo and state are shared with
   * this stack; the element list and local-space trafo are cloned.
   */
  public synchronized TrafoStack clone(IntHashtable<int[]> dsDims)
  {
    try
    {
      TrafoStack c = (TrafoStack)super.clone();
      c.stack = new ArrayList<TrafoElement>(stack.size());
      for (int i = 0; i < stack.size(); i++)
        c.stack.add(stack.get(i).clone(dsDims));
      // The cloned identity element gets a fresh accu and ticket so the clone does not share the
      // matrix of this stack's first element.
      c.stack.get(0).accu = c.stack.get(0).trafo.getMatrix(new Matrix4d());
      c.stack.get(0).ticket = c.stack.get(0).trafo.getValidateTicket();
      c.locTrafo = this.locTrafo.clone();
      return c;
    }
    catch (CloneNotSupportedException e)
    {
      // On failure the stack trace is printed and null is returned.
      e.printStackTrace();
      return null;
    }
  }
  
  public void reset()
  {
    reset(true);
  }
  
  /**
   * Resets every element, passing resetLinks on, plus the local-space trafo, and marks the state
   * stale.
   */
  public void reset(boolean resetLinks)
  {
    for (int i = 0; i < stack.size(); i++)
    	stack.get(i).reset(resetLinks);
    locTrafo.reset();
    ticketState = -1;
  }
  
  @Override
  public String toString()
  {
    int valTicket = getValidateTicket();
    StringBuffer buff = new StringBuffer();
    // Header holds the identity hash, so for two distinct stacks this first line usually differs;
    // equals relies on that.
    buff.append("TrafoStack: @" + Integer.toHexString(hashCode()) + " [ v= " + valTicket + ", p= " + getPixelTicket() + " ]\n");
    for (int i = 0; i < stack.size(); i++)
      buff.append("[" + i + "] " + stack.get(i).toString() + (i != stack.size()-1 ? "\n" : ""));
    return buff.toString();
  }
  
  private void mathTest()
  {
    Matrix3d m1 = new Matrix3d(2,3,5, 7,11,13, 17,19,23);
    Matrix3d m2 = new Matrix3d(12,13,15, 17,111,113, 117,119,123);
    Matrix3d m3 = new Matrix3d(22,23,25, 27,211,213, 217,219,223);
    Point3d p1 = new Point3d(1,2,3);
    m1.transform(p1);
    m2.transform(p1);
    m3.transform(p1);
    Matrix3d mT1 = new Matrix3d();
    mT1.setIdentity();
    mT1.mul(m3);
    mT1.mul(m2);
    mT1.mul(m1);
    Point3d p2 = new Point3d(1,2,3);
    mT1.transform(p2);
    System.out.println(p1.equals(p2));
  }
  
  private void checkLinearInterpolation(TrafoStack prev, TrafoStack next, double factor)
  { 
    Matrix4d da2di = new Matrix4d(prev.getDataToDisplay());
    Matrix4d p = prev.getDataToDisplay();
    Matrix4d n = next.getDataToDisplay();
    da2di.m00 = p.m00 * (1-factor) + n.m00 * (factor);
    da2di.m01 = p.m01 * (1-factor) + n.m01 * (factor);
    da2di.m02 = p.m02 * (1-factor) + n.m02 * (factor);
    da2di.m10 = p.m10 * (1-factor) + n.m10 * (factor);
    da2di.m11 = p.m11 * (1-factor) + n.m11 * (factor);
    da2di.m12 = p.m12 * (1-factor) + n.m12 * (factor);
    da2di.m20 = p.m20 * (1-factor) + n.m20 * (factor);
    da2di.m21 = p.m21 * (1-factor) + n.m21 * (factor);
    da2di.m22 = p.m22 * (1-factor) + n.m22 * (factor);
    da2di.m03 = p.m03 * (1-factor) + n.m03 * (factor);
    da2di.m13 = p.m13 * (1-factor) + n.m13 * (factor);
    da2di.m23 = p.m23 * (1-factor) + n.m23 * (factor);    
    Matrix4d toCheck = getDataToDisplay();
    da2di.sub(toCheck);
    if (Math.abs(da2di.m03) > 0.00001d || Math.abs(da2di.m13) > 0.00001d)
      System.out.println(da2di.m03 + " " + da2di.m13);
  }
   
  /**
   * Get encapsulated unit (in text form),
   * synonymous to getPatientSpaceTrafo().getUnit()
   */
  public String getUnit()
  {
    // Without a patient-space trafo the unit falls back to "px".
    PatientSpaceTrafo ps = getPatientSpaceTrafo();
    if (ps == null)
      return "px";
    return ps.getUnit();
  }

  public String getUnitCm()
  {
	PatientSpaceTrafo ps = getPatientSpaceTrafo();
    if (ps == null)
      return "px";
    return ps.getUnitCm();
  }
  /**
   * Transform Point in viewport coordinates to patient
   * coordinates (assuming projections, 
   * simply transform from screen to data and get 
   * patient coordinates.
   * @param pt point in viewport coordinates
   */
  public void transformVisibleToPatient(Point3d pt)
  {
    getDisplayToPatient().transform(pt);
  }
  
  /**
   * Calls finish on every element, including the identity element.
   */
  public void finish()
  {
    for (int i=0;i<stack.size();i++)
      stack.get(i).finish();
  }
  
  
  /**
   * Compares the textual form of this stack with the given one and
   * describes the lines that differ.
   */
  public String equals(TrafoStack trafo)
  {
    StringBuffer buffThis = new StringBuffer();
    StringBuffer buffOther = new StringBuffer();
    // Forces both stacks to refresh their cached matrices so the compared text reflects current
    // values.
    getDataToDisplay();
    trafo.getDataToDisplay();
    
    String thisTrafo = toString();
    String otherTrafo = trafo.toString();
    
    StringTokenizer thisTrafoTokens = new StringTokenizer(thisTrafo, "\n");
    int numberOfTokensThisTrafo = thisTrafoTokens.countTokens();
    
    StringTokenizer otherTrafoTokens = new StringTokenizer(otherTrafo, "\n");
    int numberOfTokensOtherTrafo = otherTrafoTokens.countTokens();
    
    if(numberOfTokensOtherTrafo != numberOfTokensThisTrafo)
    {
      return "TrafoStacks have different amount of Trafos";
    }
    
    while(thisTrafoTokens.hasMoreElements())
    {
      String thisString = thisTrafoTokens.nextToken();
      String otherString = otherTrafoTokens.nextToken();
      
      if(!thisString.equals(otherString))
      {
        buffThis.append(thisString + "\n");
        buffOther.append(otherString +"\n");
      }
    }
    
    // Only differing lines were appended; one or none, usually just the differing header, counts
    // as equal.
    if (new StringTokenizer(buffThis.toString(), "\n").countTokens() <= 1)
    {
      buffThis.insert(0, "Trafostacks are equal.\n");
      buffThis.append(buffOther);
    }
    else
    {
      buffThis.insert(0, "Difference:\n");
      buffThis.append("---------------------------------------------------------\n");
      buffThis.append(buffOther);
    }
    
    return buffThis.toString();
  }
}
