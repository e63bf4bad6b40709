// Stand-in for the map SDK (com.zenlavik.fnmapkit, a renderer not rebuilt here): the listener
// types of the SDK's clustering. The app's own cluster view does the clustering and calls them.
package com.zenlavik.fnmapkit.cluster;

public class ClusterManager {
    public interface OnClusterClickListener<T> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T> {
        boolean onClusterItemClick(T item);
    }
}
