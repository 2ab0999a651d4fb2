/*
 * Turns extension entries into trafo constructors: the map key is the raw id, while the
 * constructor's own id drops a trailing bracketed suffix.
 */
package com.dalvelia.renderer.trafo;

import com.dalvelia.osgi.IOSGIHandler;
import com.dalvelia.osgi.OSGIAccess;

public class TrafoOSGIHandler implements IOSGIHandler<String, ITrafoConstr>
{

	@Override
	public ITrafoConstr createRuntime(OSGIAccess access)
	{
		//single object for all
		ITrafoConstr constr = (ITrafoConstr)access.createExecutable("class");
		
		String id = access.getAttribute("id");
		// For example "img.zoom[CT]" stays the map key, but the constructor receives "img.zoom".
		if (id.charAt(id.length() -1) == ']') //filter out category information
		{
			id = id.substring(0, id.lastIndexOf('['));
		}
		
		constr.setId(id);
		return constr;
	}

	@Override
	public String getKey(OSGIAccess access)
	{
		return access.getAttribute("id");
	}

}
