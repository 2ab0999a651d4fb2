package com.dalvelia.renderer.reg;

import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;

import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Matrix4d;

/**
 * Container of registration matrices between frames of reference. The
 * instance is provided by the "reg.handler" event destination.
 */
public class RegistrationContainer {
	/**
	 * The event id is looked up once, when the class is loaded.
	 */
	protected static final int eventAccessRegistration = EventManager.getEventId("accessRegistration");

	/**
	 * Access the registration container.
	 * @return The registration container.
	 */
	public static RegistrationContainer accessCont() {
		IEvent acc = EventManager.getInstance().createEvent(eventAccessRegistration);
		acc.setDestination(null, "reg.handler");
		IResultInfo res = acc.sendSync();
		// The handler answers under its destination name; a missing answer yields null.
		return (RegistrationContainer) res.get("reg.handler");
	}

	/** The registrations are stored in this object. */
	protected Map<String, Map<String, Matrix4d>> cont = new HashMap<String, Map<String, Matrix4d>>();

	/**
	 * Add a registration matrix.
	 * @param srcFoR The source frame of reference.
	 * @param dstFoR The destination frame of reference.
	 * @param mat The registration matrix.
	 */
	public void add(String srcFoR, String dstFoR, Matrix4d mat) {
		// Registrations are directed: adding a to b does not make b to a available. Adding the
		// same pair again replaces the matrix. The matrix is stored by reference, not copied.
		Map<String, Matrix4d> res = cont.get(srcFoR);
		if (res == null) {
			cont.put(srcFoR, res = new HashMap<String, Matrix4d>());
		}
		res.put(dstFoR, mat);
	}

	/**
	 * Get a registration matrix from a to b.
	 * @param srcFoR The id of the source frame of reference.
	 * @param dstFoR The id of the destination frame of reference.
	 * @return The result is null if the matrix has not been found.
	 */
	public Matrix4d get(String srcFoR, String dstFoR) {
		// An unknown source and an unknown destination both give null.
		Map<String, Matrix4d> res = cont.get(srcFoR);
		if (res == null) {
			return null;
		}
		return res.get(dstFoR);
	}
}
