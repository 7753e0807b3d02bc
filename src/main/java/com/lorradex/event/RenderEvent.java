package com.lorradex.event;

/**
 * The render report of an overlay: its template type, title and container type.
 */
public class RenderEvent extends ReportEvent {
    public int typeId;
    public String title;
    public int containerType;
}
