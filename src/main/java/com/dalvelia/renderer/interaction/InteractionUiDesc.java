package com.dalvelia.renderer.interaction;

/**
 * description for interaction mapped to interaction handlers
 */
public class InteractionUiDesc {
    /**
     * InteractionUiFactory registers its OSGi handler under this extension point id.
     */
    public static final String ExtPt = "com.dalvelia.renderer.InteractionProvider";

    public String button;
    public String handler;
    /**
     * construct the ui description
     * @param button the button
     * @param handler the handler
     */
    public InteractionUiDesc(String button, String handler) {
        this.button = button;
        this.handler = handler;
    }
    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        // For example, button "b1" and handler "h1" give "b1 -> h1".
        return button+" -> "+handler;
    }

}
