/*
 * Describes one renderer by its input, output and method names, and creates renderers through a
 * constructor that is only loaded when first needed. getIns wraps the single input in a
 * one-element array to match the tree form.
 */
package com.dalvelia.renderer.internal;

import com.dalvelia.osgi.LazyConstr;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.IRendererConstr;
import com.dalvelia.renderer.IRendererDescr;
import com.dalvelia.renderer.IUpstream;

import java.util.Map;

public class RendererDescr implements IRendererDescr {

	protected LazyConstr<IRendererConstr> lazy;
	protected volatile IRendererConstr constr;
	
	protected String in;
	protected String out;
	protected String method;
	
	
	public RendererDescr(LazyConstr<IRendererConstr> lazy, String in, String out, String method) {
		this.lazy = lazy;
		this.in = in;
		this.out = out;
		this.method = method;
	}	

	
	public String getIn() {
		return in;
	}

	public String[] getIns() {
		return new String[] {in};
	}
	
	public String getOut() {
		return out;
	}

	public String getMethod() {
		return method;
	}
	
	public String getUI() {
		this.assureConstr();
		return this.constr.getUI();
	}
	
	public IRenderer createRenderer(IUpstream pre, Map<String,Object> params, Object... args) {
		this.assureConstr();
		return this.constr.createRenderer(pre, params, args);
	}
	
	/**
	 * Double-checked locking: the volatile constr lets the first check skip the lock, and the
	 * second check inside the lock stops two threads from both creating. Clearing lazy afterwards
	 * means the lazy constructor is used at most once.
	 */
	private void assureConstr() {
		if (this.constr != null) return;
		synchronized (this) {
			if (this.constr != null) return;
			this.constr = this.lazy.create();
			this.lazy = null;
		}
	}
	
	public String toString() {
		return new StringBuilder().append(getOut()).append(" < ").append(getMethod()).append(" < ").append(getIn()).toString();
	}
	
}
