/*
 * Receives events from the bottom chat panel of the group map and turns them into actions on the
 * owning GroupMapFragment. Panel toggles and state changes act directly on the fragment's views.
 * Menu picks open editors or switch map modes. Chat reload and removal are handed to TaskThreads
 * running ReloadDrawingTask or CacheRemoveTask. Those tasks reach the fragment through this
 * listener's fragment field.
 */
package com.alrivel.doweing.group.map;

import android.view.View;

import com.zenlavik.fnmapkit.model.CameraPosition;
import com.alrivel.doweing.MyApplication;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.group.media.MediaPicker;
import com.alrivel.doweing.pin.editor.PinEditorFragment;
import com.alrivel.doweing.groupmap.PostEditor;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group2;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.PinType;
import com.alrivel.doweing.util.Logger2;
import com.alrivel.doweing.widget.panel.SlidingPanel.PanelState;

import java.io.File;

class ChatPanelListener implements GroupBottomChatPanel.Listener {

    /**
     * Owning fragment; the background tasks started here reach its maps, panels and context
     * through this field.
     */
    final GroupMapFragment fragment;

    ChatPanelListener(GroupMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChatToggle() {
        // Only the expanding branch clears the new-message indicator and hides the chat badge;
        // collapsing leaves both as they are.
        if(fragment.chatPanel.isExpanded()){
            fragment.chatPanel.collapse();
        }else{
            fragment.chatPanel.expand();
            fragment.chatPanel.setNewMsgIndicator(false);
            fragment.chatBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isDraggable() {
       return true;
    }

    /**
     * Menu positions map as follows: 0 to 3 open the pin editor for the current group as normal,
     * check-in, audio guide and speed cam pins; 4 and 5 enter the two route modes; 6 opens the
     * post editor; 9 starts tracking. Position 7, 8 or any other index does nothing.
     */
    @Override
    public void onMenuItemSelected(int i) {
        // Stays null when the fragment has no map controller, so the pin editor then opens without
        // a camera position.
        CameraPosition position = null;
        switch (i) {
            case 0: {
                Group2 group = fragment.currentUser2;
                if (fragment.mapController != null) {
                    position = fragment.mapController.getCameraPosition();
                }
                PinEditorFragment.open(group, position, PinType.NORMAL);
                break;
            }
            case 1: {
                Group2 group = fragment.currentUser2;
                if (fragment.mapController != null) {
                    position = fragment.mapController.getCameraPosition();
                }
                PinEditorFragment.open(group, position, PinType.CHECK_IN);
                break;
            }
            case 2: {
                Group2 group = fragment.currentUser2;
                if (fragment.mapController != null) {
                    position = fragment.mapController.getCameraPosition();
                }
                PinEditorFragment.open(group, position, PinType.AUDIO_GUIDE);
                break;
            }
            case 3: {
                Group2 group = fragment.currentUser2;
                if (fragment.mapController != null) {
                    position = fragment.mapController.getCameraPosition();
                }
                PinEditorFragment.open(group, position, PinType.SPEED_CAM);
                break;
            }
            case 4:
                fragment.enterRouteMode();
                break;
            case 5:
                fragment.enterCreateRouteMode();
                break;
            case 6:
                PostEditor.open(fragment, fragment.currentUser, fragment.currentUser2);
                break;
            case 9:
                fragment.startTracking();
                break;
        }
    }

    @Override
    public void onChatReload(Chat chat) {
        // ReloadDrawingTask marks this chat synced, builds a copy with the same text and posts
        // ReconnectTask to swap in the copy and resend it.
        new TaskThread(new ReloadDrawingTask(this, chat)).start();
    }

    @Override
    public void openMediaPicker() {
        Logger2.trace();
        MediaPicker.open(fragment, 2, 82, MediaPicker.LayoutMode.GRID, 9);
    }

    @Override
    public void onRecordingChanged(boolean recording) {
        // Starting a recording goes to MyApplication.recordPath with the fragment's voice
        // listener. Stopping only takes effect when the map plugin's recordingAllowed flag is set;
        // it then clears the plugin's recording flag before stopping the location manager.
        if(recording){
            File file = new File(MyApplication.recordPath);
            fragment.locationManager.startRecording(file.getAbsolutePath(), fragment.voiceRecordListener);
        }else if(fragment.mapPlugin.recordingAllowed){
            fragment.mapPlugin.recording = false;
            fragment.locationManager.stopRecording();
        }
    }

    @Override
    public void onRouteSelected(Route route) {
        fragment.zoomToRoute(route);
    }

    @Override
    public void onPostSelected(Post post) {
        Logger2.trace();
        // Returns early when the fragment is not attached, so showPostOnMap is only reached on an
        // attached fragment.
        if(!fragment.isAdded()){
            return;
        }

        fragment.showPostOnMap(post, true);
    }

    @Override
    public void onPinSelected(Pin pin) {
        Logger2.trace();
        // Pins whose id is in groupMemberState open their sheet ANCHORED; every other pin passes a
        // null state.
        boolean anchored = fragment.groupMemberState.contains(pin.getId());
        fragment.showPinSheet(pin, false, anchored ? PanelState.ANCHORED : null, false);
    }

    @Override
    public void onDrawingSelected(Drawing drawing) {
        fragment.zoomToDrawing(drawing);
    }

    @Override
    public void onMemberAction(GroupMember member, String action) {
        Logger2.trace();
        fragment.loadRouteSummary(fragment.currentUser2.getId(), member.getId(), action);
    }

    @Override
    public void onChatHidden() {
        // Only acts when the panel is collapsed, expanding it and clearing the indicator and badge
        // the same way onChatToggle does; an already expanded panel is left alone.
        if(!fragment.chatPanel.isExpanded()) {
            fragment.chatPanel.expand();
            fragment.chatPanel.setNewMsgIndicator(false);
            fragment.chatBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPanelStateChanged(PanelState state) {
        // EXPANDED hides the group panel, DRAGGING leaves it unchanged, and every other state
        // shows it. Although default is written first, Java still matches the named cases before
        // falling back to it.
        switch (state){
            default:
                fragment.getGroupPanel().show();
                break;
            case EXPANDED:
                fragment.getGroupPanel().hide();
                break;
            case DRAGGING:
                break;
        }
    }

    @Override
    public void onChatRemove(Chat chat) {
        // Removal runs on a background thread. CacheRemoveRefreshTask, which is built from a
        // CacheRemoveTask, reads its listener and chat to update routesById and the panel.
        new TaskThread(new CacheRemoveTask(this, chat)).start();
    }

    @Override
    public void onChatPhotos(Chat chat) {
        // Passes every chat in routesById to the album, together with the chat that was picked.
        fragment.showChatPhotosAlbum(fragment.routesById.values(), chat);
    }
}
