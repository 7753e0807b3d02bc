package com.lorradex.render;

/**
 * The page-level renderer state a builder hands to every component it makes.
 */
public interface ParamsEnricher {
}
