package com.lorradex.render;

/**
 * Options that go with one render, handed from the builder to the components it makes and to
 * the pages that show the rendered view.
 */
public class RenderExtra {
}
