/*
 * Describes one blending from a prev name to a next name in a given mode. It passes applicability
 * checks and construction on to a plugged-in constructor; toString gives, for example, "A -> B
 * (mode)".
 */
package com.dalvelia.renderer.internal;

import com.dalvelia.renderer.IBlending;
import com.dalvelia.renderer.IBlendingConstr;
import com.dalvelia.renderer.IBlendingDescr;

import org.dcm4che2.data.DicomObject;

public class BlendingDescr implements IBlendingDescr {

	protected String prev;
	protected String next;
	protected String mode;
	/**
	 * May be null when registered without a class attribute, so callers must not use isApplicable
	 * or create on such an entry.
	 */
	protected IBlendingConstr constr;
	
	
	public BlendingDescr(String prev, String next, String mode, IBlendingConstr constr) {
		this.prev = prev;
		this.next = next;
		this.mode = mode;
		this.constr = constr;
	}

	
	@Override
	public String getPrev() {
		return prev;
	}

	@Override
	public String getNext() {
		return next;
	}

	@Override
	public String getMode() {
		return mode;
	}

	public boolean isApplicable(DicomObject prev, DicomObject next) {
		return constr.isApplicable(prev, next);
	}

	public IBlending create(DicomObject prev, DicomObject next) {
		return constr.create(prev, next);
	}

	public String toString() {
		return new StringBuilder().append(getPrev()).append(" -> ").append(getNext()).append(" (").append(getMode()).append(")").toString();
	}

}
