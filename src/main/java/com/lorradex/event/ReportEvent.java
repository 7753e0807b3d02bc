package com.lorradex.event;

/**
 * The content of a host report that its editors fill in before it is sent; RenderEvent and
 * DetailEvent are its kinds.
 */
public class ReportEvent {
}
