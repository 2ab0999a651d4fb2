/*
 * Keeps a pan offset and a zoom about a center as separate values, and composes them on demand
 * into a display-to-local matrix and its inverse. Setters only increment localTicket. validate
 * rebuilds both matrices when that ticket differs from the one recorded at the last build, so
 * getters see current values. Moving the zoom center first folds the current zoom into an
 * accumulated matrix, so earlier zooming stays fixed while new zooming pivots on the new center.
 * pixelTicket only counts notifyMerge calls.
 */
package com.dalvelia.renderer.localspace;

import com.dalvelia.renderer.trafo.MatrixFormatter;
import com.dalvelia.renderer.trafo.TrafoStack;
import com.dalvelia.thirdparty.vecmath.Util;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

/**
 * Local display space transformation made of panning and isotropic zooming
 * around a zoom center; no rotation is coded.
 */
public class LocalSpaceTrafo implements Cloneable {

	protected Matrix4d displayToLocal=Util.getIdentity();
	protected Matrix4d localToDisplay=Util.getIdentity(); // to be "updated" whenever displayToLocal changes
	
	/**
	 * Starts at -1 so that the first validate always builds, since localTicket starts at 0.
	 */
	protected int ticketDisplayToLocal=-1;
	protected int localTicket=0; // augmented with each local trafo
	protected int pixelTicket=0; // augmented whenever local is merged into globals
	
	protected Matrix4d accumulatedZoom=Util.getIdentity();
	protected Matrix4d currentZoom=Util.getIdentity();
	protected Point3d zoomCenter=new Point3d();
	protected double zoomFactor=1;
	protected Matrix4d pan=Util.getIdentity();
	protected Vector3d offset=new Vector3d();
	
	public Matrix4d getDisplayToLocal() {
		validate();
		return displayToLocal;
	}
	
	public Matrix4d getLocalToDisplay() {
		validate();
		return localToDisplay;
	}
	
	protected void validate() {
		if(ticketDisplayToLocal==localTicket) return;
		
		// copy offset to pan members
		pan.m03=offset.x; pan.m13=offset.y; pan.m23=offset.z;
		
		// define zoom as translation to the origin of the center of zooming + scaling + translation backwards
		Point3d p=new Point3d(zoomCenter.x,zoomCenter.y,zoomCenter.z);
		
		// The zoom is T(center)·S·T(-center). For center x=10 and factor 2, x=10 stays 10 and x=20
		// becomes 2*(20-10)+10=30.
		Matrix4d R1=Util.getIdentity();
		R1.m03=-p.x; R1.m13=-p.y; R1.m23=-p.z;
		
		Matrix4d S=Util.getIdentity();
		S.m00=zoomFactor; S.m11=zoomFactor; S.m22=zoomFactor;
		
		Matrix4d R2=Util.getIdentity();
		R2.m03=p.x; R2.m13=p.y; R2.m23=p.z;
		
		currentZoom=R2;
		currentZoom.mul(S);
		currentZoom.mul(R1);
		
		// The product pan·accumulated·current applies the current zoom to a point first, then the
		// accumulated zoom, then the pan.
		displayToLocal.setIdentity();
		displayToLocal.mul(pan);
		displayToLocal.mul(accumulatedZoom);
		displayToLocal.mul(currentZoom);
		
		// A zoom factor of 0 makes the product singular, and the javax.vecmath inversion then
		// throws.
		localToDisplay.invert(displayToLocal);
		
		ticketDisplayToLocal=localTicket;
	}
	
	public Vector2d getDisplaySpaceOffset() {
		return new Vector2d(offset.x,offset.y);
	}
	
	public void setDisplaySpaceOffset(Vector2d dispOffset) {
		// Only x and y are copied, and an unchanged offset does not increment the ticket, so no
		// rebuild follows.
		if(offset.x==dispOffset.x && offset.y==dispOffset.y) return;
		offset.x=dispOffset.x;
		offset.y=dispOffset.y;
		localTicket++;
	}
	
	public void setDisplaySpaceZoomCenter(int dispCenterX,int dispCenterY) {
		validate();
		// The display pixel goes through the inverse of displayToLocal, so zoomCenter is kept in
		// the space that displayToLocal takes as input.
		Matrix4d acc=new Matrix4d(displayToLocal);
		acc.invert();
		Point3d center=new Point3d(dispCenterX,dispCenterY,0.0);
		acc.transform(center);
		
		// An unchanged center returns here, without folding the current zoom.
		if(zoomCenter.x==center.x && zoomCenter.y==center.y && zoomCenter.z==center.z) return;
		zoomCenter.x=center.x; zoomCenter.y=center.y; zoomCenter.z=center.z;
		// currentZoom was built by validate above with the old center, so that zoom is baked in
		// before the center moves. The factor then restarts at 1.
		doAccu();
		localTicket++;
	}
	
	protected void doAccu() {
		accumulatedZoom.mul(currentZoom);
		currentZoom.setIdentity();
		zoomFactor=1.0;
		localTicket++;
	}
	
	public double getZoomFactor() {
		return zoomFactor;
	}
	/**
	 * The factor is relative to the accumulated zoom and is not multiplied in, so setting 2 twice
	 * counts as one change.
	 */
	public void setZoomFactor(double zoom) {
		if(zoomFactor==zoom) return;
		zoomFactor=zoom;
		localTicket++;
	}
	
	public double getAccumulatedZoomFactor() {
		validate();
		// Only isotropic scales and translations are composed, so m00 is the product of the folded
		// factors; folding 2 and then 1.5 gives 3.
		return accumulatedZoom.m00;
	}
	
	public void notifyMerge() {
		pixelTicket++;
	}
	
	public void applyTo(TrafoStack tStack) {
	}
	
	public boolean isIdentity() {
		// True only when nothing has changed since construction or reset; setting a value and then
		// setting it back still reports false.
		if(localTicket==0) return true;
		else return false;
	}
	
	public void reset() {
		// zoomCenter and pixelTicket are kept. Setting ticketDisplayToLocal to -1 forces the next
		// validate to rebuild from identity.
		if(localTicket==0) return;
		pan.setIdentity();
		offset.set(0.0,0.0,0.0);
		accumulatedZoom.setIdentity();
		currentZoom.setIdentity();
		zoomFactor=1.0;
		localTicket=0;
		ticketDisplayToLocal=-1;
	}
	
	public int getPixelTicket() {
		return pixelTicket;
	}
	
	public int getLocalTicket() {
		return localTicket;
	}
	
	@Override
	public LocalSpaceTrafo clone() throws CloneNotSupportedException {
		LocalSpaceTrafo c=(LocalSpaceTrafo)super.clone();
		// super.clone shares the mutable vectors and matrices, so each one is replaced with its
		// own copy after bringing this object up to date.
		validate(); // bring the matrices up to date before copying
		c.displayToLocal=(Matrix4d) displayToLocal.clone();
		c.localToDisplay=(Matrix4d) localToDisplay.clone();
		
		c.accumulatedZoom=(Matrix4d) accumulatedZoom.clone();
		c.currentZoom=(Matrix4d) currentZoom.clone();
		c.zoomCenter=(Point3d) zoomCenter.clone();
		
		c.offset=(Vector3d) offset.clone();
		c.pan=(Matrix4d) pan.clone();
		
		return c;
	}
	
	@Override
	public String toString() {
		// Shows the matrices as of the last validate, without rebuilding them.
		return new StringBuilder("LocalTrafo pan: ").append(MatrixFormatter.toString(pan))
				.append(" accu: ").append(MatrixFormatter.toString(accumulatedZoom))
				.append(" curr: ").append(MatrixFormatter.toString(currentZoom)).toString();
	}
	
}
