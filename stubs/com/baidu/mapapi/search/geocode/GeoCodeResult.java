// Stand-in for the Baidu search SDK's GeoCodeResult: the answer type of a forward lookup, which the
// app never asks for; it only appears in the listener interface.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    GeoCodeResult() {
    }
}
