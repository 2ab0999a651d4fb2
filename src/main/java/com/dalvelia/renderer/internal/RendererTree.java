package com.dalvelia.renderer.internal;

import com.dalvelia.renderer.IDownstream;
import com.dalvelia.renderer.IPostRendererConstr;
import com.dalvelia.renderer.IRenderer;
import com.dalvelia.renderer.IRendererDescr;
import com.dalvelia.renderer.IUpstream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds a tree of renderer descriptions and builds a matching tree of live renderers, in which
 * each node's renderer is the upstream of its children's renderers. The describing methods work
 * recursively: inputs come from the leaves, the output from this node, and the method string nests
 * child methods. Building runs in two passes: first every renderer is created top-down and
 * recorded in InitInfo nodes, then each child is linked back to its parent. clone copies the node
 * structure deeply but shares the descriptions and the post-renderer list.
 */
public class RendererTree implements IRendererDescr, Cloneable {
	
	protected IRendererDescr renDescr;
	protected List<RendererTree> children = new ArrayList();
	protected List<IPostRendererConstr> postRendererConstrs;
	
	
	public RendererTree(List<IPostRendererConstr> postRendererConstrs) {
		this.postRendererConstrs = postRendererConstrs;
	}

	public void set(IRendererDescr descr) {
		this.renDescr = descr;
	}
	
	public void append(RendererTree child) {
		this.children.add(child);
	}
	
	public RendererTree childAt(int i) {
		return this.children.get(i);
	}
	
	public boolean hasChildren() {
		return !this.children.isEmpty();
	}

	/**
	 * With several children the result is a bracketed list; for example, children with inputs a
	 * and b give "[a,b]". One child passes its input through unchanged, and a leaf uses its own
	 * description.
	 */
	public String getIn() {
		if (this.children.size() > 1) {
			StringBuffer buff = new StringBuffer();
			buff.append("[");
			for (int i=0; i<this.children.size(); i++) {
				buff.append(this.children.get(i).getIn());
				if (i < this.children.size()-1) buff.append(",");
			}
			buff.append("]");
			return buff.toString();
		}
		if (this.children.size() > 0) {
			return this.children.get(0).getIn();
		}
		return this.renDescr.getIn();
	}

	/**
	 * Flattens the leaf inputs in child order without brackets, so children a and [b,c] yield
	 * {a,b,c}.
	 */
	public String[] getIns() {
		if (this.children.size() > 1) {
			List<String> ins = new ArrayList();
			for (int i=0; i<this.children.size(); i++) {
				String[] childIns = this.children.get(i).getIns();
				for (int j=0; j<childIns.length; j++) {
					ins.add(childIns[j]);
				}
			}
			return ins.toArray(new String[ins.size()]);
		}
		if (this.children.size() > 0) {
			return this.children.get(0).getIns();
		}
		return this.renDescr.getIns();
	}
	
	public String getOut() {
		return this.renDescr.getOut();
	}

	/**
	 * Nests the child methods after this node's own method; for example, method m with leaf
	 * children x and y gives "m[x,y]". An unset description gives null.
	 */
	public String getMethod() {
		if (this.renDescr==null) return null;
		StringBuffer buff = new StringBuffer();
		buff.append(this.renDescr.getMethod());
		if (this.children.size() > 0) {
			buff.append("[");
			for (int i=0; i<this.children.size(); i++) {
				buff.append(this.children.get(i).getMethod());
				if (i < this.children.size()-1) buff.append(",");
			}
			buff.append("]");
		}
		return buff.toString();
	}
	
	/**
	 * Prefers this node's UI, and otherwise returns the first non-null UI found depth-first among
	 * the children.
	 */
	public String getUI() {
		String ui = this.renDescr.getUI();
		if (ui != null) return ui;
		for (int i=0; i<this.children.size(); i++) {
			ui = this.children.get(i).getUI();
			if (ui != null) return ui;
		}			
		return null;
	}
	
	/**
	 * The whole tree must be created before linking, because linkRenderer reads the renderers that
	 * the first pass stored in info.
	 */
	public IRenderer createRenderer(IUpstream pre, Map<String,Object> params, Object... args) {
		InitInfo info = new InitInfo();
		IRenderer ren = this.createRenderer(info, pre, params, args);
		this.linkRenderer(info);
		return ren;
	}
	
	/**
	 * Mirrors the tree during creation, one per node. Each holds the renderer made for that node
	 * and the infos of the children that were actually created.
	 */
	protected class InitInfo {
		
		List<InitInfo> children = new ArrayList(1);
		IRenderer ren;
		
	}
	
	protected IRenderer createRenderer(InitInfo info, IUpstream pre, Map<String,Object> params, Object... args) {
		// args[0] must be a List of entries. The node's own renderer receives only the first
		// entry, or null when the list is empty.
		List<?> instSet = (List<?>) args[0];
		IRenderer ren = this.renDescr.createRenderer(pre, params, instSet.isEmpty() ? null : instSet.get(0));
		// A failing post-renderer constructor is printed and skipped, so the remaining ones still
		// run and the renderer is still returned.
		for (int i=0; i<this.postRendererConstrs.size(); i++) {
			try {
				this.postRendererConstrs.get(i).init(ren, pre, params, args);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		
		info.ren = ren;
		
		// An empty list builds every child; otherwise children stop at the list length, so three
		// children with two entries create only the first two.
		for (int i=0; i<this.children.size() && (i<instSet.size() || instSet.isEmpty()); i++) {
			// Create list of list only if multiple children exist. If there is one child, the list is the original one
			Object[] sub = this.children.size() > 1 && !instSet.isEmpty() ? new Object[] {Collections.singletonList(instSet.get(i))} : args;
			InitInfo childInfo = new InitInfo();
			((IUpstream)ren).processChildrenParams(i, params, args);
			IDownstream child = (IDownstream) this.children.get(i).createRenderer(childInfo, (IUpstream)ren, params, sub);
			((IUpstream)ren).add(child);
			info.children.add(childInfo);
		}
		
		return ren;
	}
	
	/**
	 * Second pass, run top-down: each child renderer gets its parent's renderer as upstream. The
	 * casts require child renderers to implement IDownstream and parent renderers IUpstream.
	 */
	protected void linkRenderer(InitInfo info) {
		int childrenSize = info.children.size();
		if (childrenSize == 0) return;
		for (int i=0; i<childrenSize; i++) {
			IDownstream child = (IDownstream) info.children.get(i).ren;
			child.set((IUpstream) info.ren);
			this.linkRenderer(info.children.get(i));
		}
	}
	
	/**
	 * Child subtrees are cloned recursively into a fresh list, so appending to the copy leaves the
	 * original untouched. renDescr and postRendererConstrs stay shared, and any failure returns
	 * null.
	 */
	public RendererTree clone() {
		try {
			RendererTree r = (RendererTree) super.clone();
			r.children = new ArrayList();
			for (int i=0; i<this.children.size(); i++) {
				r.children.add(this.children.get(i).clone());
			}
			return r;
		} catch (Throwable th) {
			return null;
		}
	}
	
	public String toString() {
		return new StringBuilder().append(getOut()).append(" < ").append(getMethod()).append(" < ").append(getIn()).toString();
	}
	
}
