/*
 * Applies a finished ItemLoader result to the panel's views, unless a newer load has started. For
 * the active category it shows the rows or that category's empty placeholder and sets the grid
 * span. When auto-scroll is pending, it also looks up the listener's target id among the rows. It
 * then scrolls to that row, or else runs the loader's completion callback. After that it syncs
 * filter visibility, sizes the content frame to the panel state, hides the progress overlay and
 * posts an address lookup.
 */
package com.alrivel.doweing.fragment.group;

import android.view.View;
import android.view.ViewGroup;

import com.alrivel.doweing.fragment.group.adapter.GroupItem;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;

import java.util.ArrayList;

import tw.com.px.gx2.R;

class ListUpdater implements Runnable {
    final ArrayList items;
    final ItemLoader itemLoader;

    ListUpdater(ItemLoader itemLoader, ArrayList items) {
        this.itemLoader = itemLoader;
        this.items = items;
    }

    @Override
    public void run() {
        // a newer load has been started in the meantime
        if (itemLoader.loadId != itemLoader.panel.loadId) {
            return;
        }

        // -1 means no target row was found, which decides between scrolling and the completion
        // callback below.
        int centerIndex = -1;
        switch (itemLoader.panel.filter) {
            case 16:
                // Only a non-null source collection replaces the adapter's rows and updates the
                // placeholder. A null one keeps the rows already shown while the span and redraw
                // still apply.
                if (itemLoader.posts != null) {
                    if (items.size() > 0) {
                        itemLoader.panel.emptyContent.setVisibility(View.GONE);
                    } else {
                        itemLoader.panel.emptyImage.setImageResource(R.drawable.icon_post_empty);
                        itemLoader.panel.emptyText.setText(R.string.list_post_empty_title);
                        itemLoader.panel.emptyContent.setVisibility(View.VISIBLE);
                    }
                    itemLoader.panel.mainAdapter.setItems(items);
                }
                itemLoader.panel.mainLayoutManager.setSpanCount(1);
                itemLoader.panel.mainAdapter.notifyDataSetChanged();
                // This local list shadows the items field and holds the adapter's rows, which are
                // the new ones unless the source was null. The first row with the listener's
                // target id wins.
                if (itemLoader.panel.autoScroll && itemLoader.panel.listener != null) {
                    Long postTargetId = itemLoader.panel.listener.getPostTargetId();
                    if (postTargetId != null) {
                        ArrayList<GroupItem> items = itemLoader.panel.mainAdapter.getItems();
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).post.getPostId() == postTargetId) {
                                centerIndex = i;
                                break;
                            }
                        }
                    }
                }
                break;
            case 32:
                if (itemLoader.routes != null) {
                    if (items.size() > 0) {
                        itemLoader.panel.emptyContent.setVisibility(View.GONE);
                    } else {
                        itemLoader.panel.emptyImage.setImageResource(R.drawable.icom_route_empty);
                        itemLoader.panel.emptyText.setText(R.string.list_route_empty_title);
                        itemLoader.panel.emptyContent.setVisibility(View.VISIBLE);
                    }
                    itemLoader.panel.mainAdapter.setItems(items);
                }
                itemLoader.panel.mainLayoutManager.setSpanCount(1);
                itemLoader.panel.mainAdapter.notifyDataSetChanged();
                if (itemLoader.panel.autoScroll && itemLoader.panel.listener != null) {
                    Long routeTargetId = itemLoader.panel.listener.getRouteTargetId();
                    if (routeTargetId != null) {
                        ArrayList<GroupItem> items = itemLoader.panel.mainAdapter.getItems();
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).route.getId() == routeTargetId) {
                                centerIndex = i;
                                break;
                            }
                        }
                    }
                }
                break;
            case 4:
                if (itemLoader.drawings != null) {
                    if (items.size() > 0) {
                        itemLoader.panel.emptyContent.setVisibility(View.GONE);
                    } else {
                        itemLoader.panel.emptyImage.setImageResource(R.drawable.icom_drawing_empty);
                        itemLoader.panel.emptyText.setText(R.string.list_drawing_empty_title);
                        itemLoader.panel.emptyContent.setVisibility(View.VISIBLE);
                    }
                    itemLoader.panel.mainAdapter.setItems(items);
                }
                itemLoader.panel.mainLayoutManager.setSpanCount(1);
                itemLoader.panel.mainAdapter.notifyDataSetChanged();
                if (itemLoader.panel.autoScroll && itemLoader.panel.listener != null) {
                    Long drawingTargetId = itemLoader.panel.listener.getDrawingTargetId();
                    if (drawingTargetId != null) {
                        ArrayList<GroupItem> items = itemLoader.panel.mainAdapter.getItems();
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).drawing.getId() == drawingTargetId) {
                                centerIndex = i;
                                break;
                            }
                        }
                    }
                }
                break;
            case 8:
                if (itemLoader.pins != null) {
                    if (items.size() > 0) {
                        itemLoader.panel.emptyContent.setVisibility(View.GONE);
                    } else {
                        itemLoader.panel.emptyImage.setImageResource(R.drawable.icon_pin_empty);
                        itemLoader.panel.emptyText.setText(R.string.list_pin_empty_title);
                        itemLoader.panel.emptyContent.setVisibility(View.VISIBLE);
                    }
                    itemLoader.panel.mainAdapter.setItems(items);
                }
                itemLoader.panel.mainLayoutManager.setSpanCount(1);
                itemLoader.panel.mainAdapter.notifyDataSetChanged();
                if (itemLoader.panel.autoScroll && itemLoader.panel.listener != null) {
                    Long pinTargetId = itemLoader.panel.listener.getPinTargetId();
                    if (pinTargetId != null) {
                        ArrayList<GroupItem> items = itemLoader.panel.mainAdapter.getItems();
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).pin.getId() == pinTargetId) {
                                centerIndex = i;
                                break;
                            }
                        }
                    }
                }
                break;
            case 2:
                if (itemLoader.pins != null) {
                    if (items.size() > 0) {
                        itemLoader.panel.emptyContent.setVisibility(View.GONE);
                    } else {
                        itemLoader.panel.emptyImage.setImageResource(R.drawable.icon_media_empty);
                        itemLoader.panel.emptyText.setText(R.string.list_photo_empty_title);
                        itemLoader.panel.emptyContent.setVisibility(View.VISIBLE);
                    }
                    itemLoader.panel.mainAdapter.setItems(items);
                }
                if (itemLoader.panel.displayMode == 0) {
                    itemLoader.panel.mainLayoutManager.setSpanCount(1);
                } else {
                    // Photos are the only category that uses three columns, and only when
                    // displayMode is non-zero.
                    itemLoader.panel.mainLayoutManager.setSpanCount(3);
                }
                itemLoader.panel.mainAdapter.notifyDataSetChanged();
                if (itemLoader.panel.autoScroll && itemLoader.panel.listener != null) {
                    Long pinTargetId = itemLoader.panel.listener.getPinTargetId();
                    if (pinTargetId != null) {
                        ArrayList<GroupItem> items = itemLoader.panel.mainAdapter.getItems();
                        // Several media rows can share one pin; the scroll goes to the first
                        // matching row in the current order.
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).pin.getId() == pinTargetId) {
                                centerIndex = i;
                                break;
                            }
                        }
                    }
                }
                break;
        }
        // Clearing autoScroll before scrolling means later refreshes do not jump again until one
        // asks for it. An offset of 0 puts the target row at the top of the list.
        if (centerIndex != -1) {
            itemLoader.panel.autoScroll = false;
            itemLoader.panel.mainLayoutManager.scrollToPositionWithOffset(centerIndex, 0);
        }
        // Passes filterItems as the adapter list, so the visibility changes and the adapter refer
        // to the same items.
        itemLoader.panel.updateFilters(itemLoader.panel.filterItems, itemLoader.panel.filter);
        ViewGroup.LayoutParams params = itemLoader.panel.contentFrame.getLayoutParams();
        // Expanded fills the parent, while collapsed or anchored uses one row's height. A hidden
        // or dragging panel keeps the frame's current height.
        if (itemLoader.panel.getPanelState() == SlidingPanelLayout.PanelState.EXPANDED) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            itemLoader.panel.contentFrame.setLayoutParams(params);
        } else if (itemLoader.panel.getPanelState() == SlidingPanelLayout.PanelState.COLLAPSED ||
                itemLoader.panel.getPanelState() == SlidingPanelLayout.PanelState.ANCHORED) {
            params.height = itemLoader.panel.headerHeight;
            itemLoader.panel.contentFrame.setLayoutParams(params);
        }
        if (itemLoader.panel.progressFrame.getVisibility() != View.GONE) {
            itemLoader.panel.progressFrame.setVisibility(View.GONE);
        }
        // Runs the callback only when there was no target jump, so restoring a saved category
        // position never overrides a scroll to a target item.
        if (centerIndex == -1 && itemLoader.onComplete != null) {
            itemLoader.onComplete.run();
        }
        // Posted to the main list instead of called here. loadVisibleAddresses reads the first and
        // last visible positions and does nothing while the adapter is empty.
        itemLoader.panel.mainList.post(new AddressLoadStarter(this));
    }
}
