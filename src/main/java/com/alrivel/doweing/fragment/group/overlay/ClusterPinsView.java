package com.alrivel.doweing.fragment.group.overlay;

import android.content.Context;
import android.graphics.Point;

import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.PostComment;
import com.alrivel.doweing.model.Route;
import com.zenlavik.fnmapkit.MapController;
import com.zenlavik.fnmapkit.Projection;
import com.zenlavik.fnmapkit.cluster.Cluster;
import com.zenlavik.fnmapkit.cluster.ClusterManager;
import com.zenlavik.fnmapkit.model.LatLng;
import com.zenlavik.fnmapkit.model.MapTouchPoint;
import com.zenlavik.fnmapkit.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One cluster layer of the group map: it keeps its items, groups the clusterable ones that lie
 * close together on the screen, and puts one marker on the map for each group through its
 * renderer. Each member item can carry the member's latest chat, comment, drawing, pin or route,
 * which the map shows when its marker is tapped.
 */
public class ClusterPinsView {

    /** Screen distance, in dp, under which two items share a cluster; compact mode doubles it. */
    private static final int CLUSTER_DISTANCE_DP = 40;

    private final Context context;
    private final MapController map;
    private ClusterPinsRenderer renderer;
    private ClusterManager.OnClusterClickListener<ClusterMember> clusterClickListener;
    private ClusterManager.OnClusterItemClickListener<ClusterMember> itemClickListener;

    private final ArrayList<ClusterMember> items = new ArrayList<>();
    /** The extra marker shown on its own, such as a searched place. */
    private ClusterMember selectedItem;
    private final HashMap<ClusterMember, Object> latest = new HashMap<>();
    private ArrayList<ItemCluster> clusters = new ArrayList<>();
    private final HashMap<MapTouchPoint, ItemCluster> markers = new HashMap<>();
    private boolean compact;

    public ClusterPinsView(Context context, MapController map) {
        this.context = context;
        this.map = map;
    }

    public void setRenderer(ClusterPinsRenderer renderer) {
        this.renderer = renderer;
    }

    public void setClusterClickListener(ClusterManager.OnClusterClickListener<ClusterMember> listener) {
        clusterClickListener = listener;
    }

    public void setClusterItemClickListener(ClusterManager.OnClusterItemClickListener<ClusterMember> listener) {
        itemClickListener = listener;
    }

    public void addItems(Collection<ClusterMember> added) {
        for (ClusterMember item : added) {
            if (!items.contains(item)) {
                items.add(item);
            }
        }
    }

    /** The items keep their place; their positions and flags are read again at the next cluster(). */
    public void updateItems(Collection<ClusterMember> updated) {
        addItems(updated);
    }

    public void removeItems(Collection<ClusterMember> removed) {
        items.removeAll(removed);
        for (ClusterMember item : removed) {
            latest.remove(item);
        }
    }

    /** Removes one item, or the extra marker, and draws the layer again. */
    public void removeMember(ClusterMember item) {
        if (selectedItem == item) {
            selectedItem = null;
        }
        items.remove(item);
        latest.remove(item);
        cluster();
    }

    /** Dense layers cluster over twice the distance. */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /** Removes every item and the extra marker; the map changes at the next finish(). */
    public void clear() {
        items.clear();
        selectedItem = null;
    }

    public void setMembers(ArrayList<ClusterMember> members) {
        addItems(members);
    }

    /** Adds the extra marker, which never joins a cluster. */
    public void setSelected(ClusterMember item) {
        selectedItem = item;
        if (item != null) {
            item.setClusterable(false);
        }
    }

    public void finish() {
        cluster();
    }

    public void setSelected(ClusterMember item, boolean selected) {
        item.setSelected(selected);
        render();
    }

    public void setFeatured(ClusterMember item, boolean featured) {
        item.setFeatured(featured);
        render();
    }

    public void refresh(ClusterMember item) {
        render();
    }

    public void refreshMember(ClusterMember item) {
        render();
    }

    public void updateChat(ClusterMember member, Chat chat) {
        latest.put(member, chat);
    }

    public void updateComment(ClusterMember member, PostComment comment) {
        latest.put(member, comment);
    }

    public void updateDrawing(ClusterMember member, Drawing drawing) {
        latest.put(member, drawing);
    }

    public void updatePin(ClusterMember member, Pin pin) {
        latest.put(member, pin);
    }

    public void updateRoute(ClusterMember member, Route route) {
        latest.put(member, route);
    }

    /** Forgets the route only while it is still the member's latest item. */
    public void removeRoute(ClusterMember member, Route route) {
        Object current = latest.get(member);
        if (current instanceof Route && ((Route) current).getId() == route.getId()) {
            latest.remove(member);
        }
    }

    /**
     * The items under a marker of this layer, each with its latest attached item (null when it
     * has none); empty for a marker of another layer.
     */
    public LinkedHashMap<ClusterMember, Object> getItemsAt(MapTouchPoint marker) {
        LinkedHashMap<ClusterMember, Object> result = new LinkedHashMap<>();
        ItemCluster cluster = markers.get(marker);
        if (cluster != null) {
            for (ClusterMember item : cluster.items) {
                result.put(item, latest.get(item));
            }
        }
        return result;
    }

    /** A tap on a marker of this layer goes to the cluster or item listener; false otherwise. */
    public boolean onMarkerClick(MapTouchPoint marker) {
        ItemCluster cluster = markers.get(marker);
        if (cluster == null) {
            return false;
        }
        if (cluster.items.size() > 1) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        return itemClickListener != null && itemClickListener.onClusterItemClick(cluster.items.get(0));
    }

    /** Groups the items again for the current camera and draws them. */
    public void cluster() {
        ArrayList<ItemCluster> result = new ArrayList<>();
        Projection projection = map.getProjection();
        boolean enabled = renderer == null || renderer.isClusterEnabled();
        float density = context.getResources().getDisplayMetrics().density;
        int distance = (int) (CLUSTER_DISTANCE_DP * density * (compact ? 2 : 1));
        ArrayList<ClusterMember> all = new ArrayList<>(items);
        if (selectedItem != null && !all.contains(selectedItem)) {
            all.add(selectedItem);
        }
        for (ClusterMember item : all) {
            LatLng position = item.getPosition();
            if (position == null) {
                continue;
            }
            Point point = projection.toScreenLocation(position);
            ItemCluster joined = null;
            if (enabled && item.isClusterable()) {
                for (ItemCluster cluster : result) {
                    if (cluster.clusterable && Math.abs(cluster.point.x - point.x) <= distance
                            && Math.abs(cluster.point.y - point.y) <= distance) {
                        joined = cluster;
                        break;
                    }
                }
            }
            if (joined == null) {
                joined = new ItemCluster(point, enabled && item.isClusterable());
                result.add(joined);
            }
            joined.items.add(item);
        }
        clusters = result;
        render();
    }

    /** Puts one marker on the map for each group of the last cluster() and removes the old ones. */
    private void render() {
        for (MapTouchPoint marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();
        if (renderer == null) {
            return;
        }
        for (ItemCluster cluster : clusters) {
            ClusterMember first = cluster.items.get(0);
            if (cluster.items.size() == 1 && !first.isVisible()) {
                continue;
            }
            MarkerOptions options = new MarkerOptions()
                    .setPosition(cluster.items.size() == 1 ? first.getPosition() : cluster.center())
                    .setIcon(cluster.items.size() == 1 ? renderer.renderItem(first) : renderer.renderCluster(cluster.items))
                    .setAnchor(0.5f, 0.5f);
            markers.put(map.addMarker(options), cluster);
        }
    }

    private static class ItemCluster implements Cluster<ClusterMember> {
        final Point point;
        final boolean clusterable;
        final ArrayList<ClusterMember> items = new ArrayList<>();

        ItemCluster(Point point, boolean clusterable) {
            this.point = point;
            this.clusterable = clusterable;
        }

        @Override
        public Collection<ClusterMember> getItems() {
            return items;
        }

        LatLng center() {
            double latitude = 0;
            double longitude = 0;
            for (ClusterMember item : items) {
                latitude += item.getPosition().latitude;
                longitude += item.getPosition().longitude;
            }
            return new LatLng(latitude / items.size(), longitude / items.size());
        }

        @Override
        public String toString() {
            return "Cluster" + items;
        }
    }
}
