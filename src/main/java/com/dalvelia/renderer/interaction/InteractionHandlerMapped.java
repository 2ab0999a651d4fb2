package com.dalvelia.renderer.interaction;

import com.dalvelia.event.EventDiscardInfo;
import com.dalvelia.event.EventManager;
import com.dalvelia.event.IEvent;
import com.dalvelia.event.IResultInfo;
import com.dalvelia.event.IUndoInfo;

/**
 * this interaction handler maps the interaction primitives to custom defined interaction events
 */
public class InteractionHandlerMapped extends InteractionHandler {
    /**
     * such an interaction will be processed
     */
    public interface IInteractionValue {

    }
    /**
     * @see IInteractionValue
     */
    public interface IInteractionProgress extends IInteractionValue {

    }
    /**
     * @see IInteractionValue
     */
    public interface IInteractionStart extends IInteractionValue {

    }
    /**
     * @see IInteractionValue
     */
    public interface IInteractionEnd extends IInteractionValue {

    }
    /**
     * the end value in an interaction chain
     */
    public static class EndValue implements IInteractionEnd {

    }
    protected String applyPath;
    /**
     *
     * @param chan The channel
     * @param dsNr the display set
     */
    public InteractionHandlerMapped(String chan, int dsNr) {
        // Events go to the display set's back path, e.g. chan "main" and dsNr 2 give
        // "ch.main.ui.ds.2.back".
        applyPath = "ch." + chan + ".ui.ds." + dsNr + ".back";
    }
    /**
     * send event at the displayset including the metadata
     * @param evtId
     * @param val
     */
    protected void send(int evtId, IInteractionValue val) {
        IEvent evt = EventManager.getInstance().createEvent(evtId);
        evt.setPayload(val);
        evt.setDestination(null, applyPath);
        // Only end values are marked End. Every other value is marked Progress, including start
        // values and plain IInteractionValue payloads.
        evt.setDiscardInfo(val instanceof IInteractionEnd ? EventDiscardInfo.End : EventDiscardInfo.Progress);
        evt.sendSync();
    }
    /**
     * @see InteractionHandler#handleEvent(IEvent, IUndoInfo, IResultInfo)
     */
    @Override
    public Update handleEvent(IEvent event, IUndoInfo undo, IResultInfo result) {
        Object payload = event.getPayload();
        // Check order matters: a payload that implements several sub-interfaces is treated as a
        // start first, then as progress, then as an end.
        if (payload instanceof IInteractionValue) {
            if (payload instanceof IInteractionStart) {
                return mappedStart((IInteractionStart) payload);
            }
            else if (payload instanceof IInteractionProgress) {
                return mappedProgress((IInteractionProgress) payload);
            }
            else if (payload instanceof IInteractionEnd) {
                return mappedEnd((IInteractionEnd) payload);
            }
            else {
                // A plain IInteractionValue is consumed here and never reaches the base handler.
                return Update.None;
            }
        }
        // Payloads that are not mapped values fall back to the base handling.
        return super.handleEvent(event, undo, result);
    }
    /**
     * map an interaction start
     * @param payload
     * @return
     */
    protected Update mappedStart(IInteractionStart payload) {
        // Does nothing by default, so subclasses override only the phases they need.
        return Update.None;
    }
    /**
     * Map an interaction in progress
     * @param payload
     * @return
     */
    protected Update mappedProgress(IInteractionProgress payload) {
        return Update.None;
    }
    /**
     * Map an interaction end
     * @param payload
     * @return
     */
    protected Update mappedEnd(IInteractionEnd payload) {
        return Update.None;
    }
}
