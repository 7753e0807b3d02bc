package com.lorradex.event;

/**
 * The detail report of an overlay: its template type and title.
 */
public class DetailEvent extends ReportEvent {
    public int typeId;
    public String title;
}
