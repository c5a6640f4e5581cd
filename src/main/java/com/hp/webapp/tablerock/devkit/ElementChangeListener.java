package com.hp.webapp.tablerock.devkit;

/**
 * Implemented by whoever wants to hear of changes to the elements of an attribute.
 */
public interface ElementChangeListener
{
    /**
     * Called when an element that the listener registered for has changed.
     *
     * @param event the element's name with its old and new values
     */
    public void elementChange(ElementChangeEvent event);
}
