package com.dalvelia.renderer.interaction;

import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;

public interface IInteractionHandler {

	/**
	 * Tells the caller how far a handled event reaches; None means nothing needs updating.
	 */
	public enum Update {
		None,
		Single,
		Linked
	}

	public static final String ExtPt = "com.dalvelia.renderer.InteractionHandlerProvider";

	//flow is: unique handler for id defined in client request in session for renderer
	//is created upon first request -> caching.
	//handleEvent is called, which itself handles the decoding of the event.
	//handleEvent is passed the undo-info and the result-info, in case it is the result
	//of an single (atomic) action.
	Update handleEvent(IEvent evt, IUndoInfo uInfo, IResultInfo rInfo);

	//init method called after creation.
	void init();

	//in case the isApplicable method returns false, this handler shall not be used.
	//it's the responsibility of the derived class to implement the logic for initialization
	//and determination
	boolean isApplicable();

	/**
	 * start, progress and end bracket one drag. The base class hands progress the position already
	 * shifted by the drag offset.
	 */
	Update start(int xPos, int yPos);

	Update progress(int xPos, int yPos);

	Update end();

	/**
	 * A one-shot event; tick counts are 0 for any axis the payload leaves out.
	 */
	Update single(int xPos, int yPos, int xTicks, int yTicks, int zTicks);

}
