/*
 * Builds and caches renderer chains that turn an input type into an output type through a method
 * template. The constructor loads the post-renderer constructors and lets RendererOSGIHandler fill
 * maps indexing renderer descriptors by input, output and method. createDescription caches results
 * by out, method and in. On a miss, composeTree parses the template into levels and starts from
 * the renderers that produce out. composeNode then extends each candidate one level per template
 * step, and the first finished tree whose inputs all equal in is returned.
 */
package com.dalvelia.renderer;

import com.dalvelia.osgi.OSGIFactory;
import com.dalvelia.renderer.internal.PostRendererConstrOSGIHandler;
import com.dalvelia.renderer.internal.RendererDescr;
import com.dalvelia.renderer.internal.RendererOSGIHandler;
import com.dalvelia.renderer.internal.RendererTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class RendererFactory
{
    // Singleton fields
    protected final static RendererFactory instance = new RendererFactory();
    
    // Public methods
    public static RendererFactory getInstance()
    {
        return instance;
    }
    
    // Protected members    
    protected Map<String, List<RendererDescr>>  inSortedRenderer;
    /**
     * Descriptor lists keyed by output type; composeTree seeds its search from the list for the
     * requested output.
     */
    protected Map<String, List<RendererDescr>>  outSortedRenderer;
    /**
     * Descriptor lists keyed by method name; composeNode looks up each template entry here.
     */
    protected Map<String, List<RendererDescr>>  methodSortedRenderer;
    /**
     * Finished chains keyed by "out < method < in".
     */
    protected Map<String, IRendererDescr>       cache;
    /**
     * Passed to every RendererTree node that composeNode creates.
     */
    protected List<IPostRendererConstr>         postRendererConstrs;
    
    protected RendererFactory()
    {
        this.inSortedRenderer = new HashMap<String, List<RendererDescr>>();
        this.outSortedRenderer = new HashMap<String, List<RendererDescr>>();
        this.methodSortedRenderer = new HashMap<String, List<RendererDescr>>();
        this.cache = new HashMap<String, IRendererDescr>();
        
        // Process post renderer constructors
        this.postRendererConstrs = OSGIFactory.createExtensionsList("com.dalvelia.renderer.PostRendererConstr", 
                                   new PostRendererConstrOSGIHandler());
        
        // Process renderer infos
        OSGIFactory.createExtensionsMap(IRendererConstr.ExtPt, 
                new RendererOSGIHandler(this.inSortedRenderer, this.outSortedRenderer, 
                                        this.methodSortedRenderer));
    }
    
    public IRendererDescr createDescription(String out, String method, String in)
    {
        // A null result is stored too, but a later get then returns null, so that key is composed
        // again.
        String key = out + " < " + method + " < " + in;
        IRendererDescr chain = this.cache.get(key);
        if (chain != null)
            return chain;
        
        chain = this.composeTree(out, method, in);
        this.cache.put(key, chain);
        return chain;
    }
    
    public boolean containsRenderer(String in)
    {
        if (this.inSortedRenderer.get(in) != null)
            return true;
        else
            return false;
    }
    
    protected RendererTree composeTree(String out, String method, String in)
    {
        // The template yields one group of method names per tree level, applied top-down from the
        // output.
        List<String[]> template = this.parseTemplate(method);
        
        // Get top level descriptor
        List<IRendererDescr> candidates = new ArrayList<IRendererDescr>();
        // out must have at least one registered producer; otherwise tops is null.
        List<RendererDescr> tops = this.outSortedRenderer.get(out);
        for (int i = 0; i < tops.size(); i++)
            candidates.add(tops.get(i));
        
        // Build up tree
        for (int i = 0; i < template.size(); i++)
            candidates = this.composeNode(candidates, template.get(i), in);
        
        // Throw out chains not fitting beginners renderer 
        for (int i = 0; i < candidates.size(); i++)
        {
            IRendererDescr candidate = candidates.get(i);
            // A candidate is accepted only if every input of the tree equals in; a tree with no
            // inputs passes vacuously.
            String[] ins = candidate.getIns();
            
            boolean allEqual = true;
            for (int j = 0; j < ins.length && allEqual; j++)
                allEqual = in.equals(ins[j]);
            if (allEqual)
                return (RendererTree)candidate;
        }
        
        return null;
    }
    
    @SuppressWarnings("unchecked")
    protected List<IRendererDescr> composeNode(List<IRendererDescr> candidates, String[] method, String in)
    {
        List<IRendererDescr> newCandidates = new ArrayList<IRendererDescr>();
        
        // Compose all combinations of sub renderers for all active renderer
        for (int i = 0; i < candidates.size(); i++)
        {
            IRendererDescr candidate = candidates.get(i);
            
            // Determine all possible combinations
            List<IRendererDescr>[] subs = (List<IRendererDescr>[])new ArrayList[method.length];
            for (int j = 0; j < subs.length; j++)
                subs[j] = new ArrayList<IRendererDescr>();
            
            for (int j = 0; j < method.length; j++)
            {
                // Each method name in the template must be registered; otherwise applicables is
                // null.
                List<RendererDescr> applicables = this.methodSortedRenderer.get(method[j]);
                for (int k = 0; k < applicables.size(); k++)
                {
                    IRendererDescr applicable = applicables.get(k);
                    if (candidate.getIn().equals(applicable.getOut()))
                        subs[j].add(applicable);                           
                }
            }
            
            // Compose all combinations
            List<IRendererDescr[]> combinations = this.computeCombinations(subs);
            
            for (int j = 0; j < combinations.size(); j++)
            {
                RendererTree renTree;
                RendererTree tail;
                IRendererDescr [] combination = combinations.get(j);
                
                // Existing trees are cloned so that each combination gets its own copy. The new
                // level attaches under the leaf reached by always following the first child.
                if (candidate instanceof RendererTree)
                {
                    renTree = ((RendererTree)candidate).clone();
                    tail = renTree;
                    while (tail.hasChildren())
                        tail = tail.childAt(0);
                }
                else
                {
                    // A plain descriptor, such as a top-level producer on the first pass, is
                    // wrapped as the root of a new tree.
                    renTree = new RendererTree(this.postRendererConstrs);
                    tail = renTree;
                    renTree.set(candidate);
                }

                for (int k = 0; k < combination.length; k++)
                {
                    RendererTree sub = new RendererTree(this.postRendererConstrs);
                    sub.set(combination[k]);
                    tail.append(sub);
                }
                    
                newCandidates.add(renTree);
            }
        }
        
        return newCandidates;
    }
    
    /**
     * Splits on both brackets, so text outside brackets also forms a level, and commas split a
     * level into parallel methods. For example, "a[b,c]" gives [a] and [b, c].
     */
    protected List<String[]> parseTemplate(String method)
    {
        List<String[]> result = new ArrayList<String[]>();
        
        StringTokenizer tok = new StringTokenizer(method, "[]");
        while (tok.hasMoreTokens())
        {
            String el = tok.nextToken();
            if (el.contains(","))
            {
                List<String> subList = new ArrayList<String>();
                StringTokenizer sub = new StringTokenizer(el, ",");
                while (sub.hasMoreTokens())
                    subList.add(sub.nextToken());                
                result.add(subList.toArray(new String[subList.size()]));
            }
            else
                result.add(new String[]{el});
        }
        
        return result;
    }
    
    /**
     * Enumerates the cross-product as a mixed-radix counter in which slot i is digit i. For slot
     * sizes 2 and 3, total is 6, divis is [1,2] and modul is [2,3]; t=3 picks indices (3/1)%2=1
     * and (3/2)%3=1.
     */
    protected List<IRendererDescr[]> computeCombinations(List<IRendererDescr>[] subs)
    {
        List<IRendererDescr[]> result = new ArrayList<IRendererDescr[]>();
        
        int total = 1;
        for (int i = 0; i < subs.length; i++)
            total *= subs[i].size();
        
        // Any empty slot makes the product zero, so no combinations are returned.
        if (total == 0)
            return result;
        
        final int[] modul = new int[subs.length];
        for (int i = 0; i < subs.length; i++)
            modul[i] = subs[i].size();
        final int[] divis = new int[subs.length];
        divis[0] = 1;
        for (int i = 1; i < subs.length; i++)
            divis[i] = divis[i - 1] * subs[i - 1].size();
            
        for (int t = 0; t < total; t++)
        {
            IRendererDescr[] res = new IRendererDescr[subs.length];
            for (int i = 0; i < res.length; i++)
                res[i] = subs[i].get((t/divis[i])%modul[i]);
            result.add(res);
        }
                       
        return result;
    }
    
}
