package com.lorradex.convert;

import java.util.Map;

/**
 * A conversion's values as Injector filled them, with the extra parameters it adds to the
 * conversion it starts.
 */
public interface ConvertParams {
    Map<String, String> getParams();
}
