// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): a group of
// clustered items, handed to cluster-click listeners.
package com.zenlavik.fnmapkit.cluster;

import java.util.Collection;

public interface Cluster<T> {
    Collection<T> getItems();
}
