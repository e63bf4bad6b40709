/*
 * Turns events from the group chat bottom panel into actions on the owning GroupMapFragment, using
 * its fields and static access helpers directly. Menu choices open the pin editor or post editor,
 * or switch the fragment into one of its map modes. Chat selection and retry go to CompleteTask
 * and SuccessTask on a TaskThread, and those tasks reach the fragment again through this
 * listener's fragment field. Recording, overlay visibility and panel show/hide state are driven
 * from the matching callbacks.
 */
package com.alrivel.doweing.groupmap;

import android.view.View;

import com.zenlavik.fnmapkit.model.CameraPosition;
import com.alrivel.doweing.MyApplication;
import com.alrivel.doweing.fragment.group.GroupBottomChatPanel;
import com.alrivel.doweing.model.Chat;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.GroupMember;
import com.alrivel.doweing.model.Pin;
import com.alrivel.doweing.model.Post;
import com.alrivel.doweing.model.Route;
import com.alrivel.doweing.model.TaskThread;
import com.alrivel.doweing.model.PinType;
import com.alrivel.doweing.ui.media.MediaPicker;
import com.alrivel.doweing.pin.editor.PinEditorFragment;
import com.alrivel.doweing.util.Logger;
import com.alrivel.doweing.widget.slidingpanel.SlidingPanelLayout;

import java.io.File;

  class BottomPanelListener implements GroupBottomChatPanel.ChatPanelListener {

    BottomPanelListener(GroupMapFragment groupMapFragment) {
      fragment = groupMapFragment;
    }

    /**
     * When the panel is showing it is hidden; otherwise it is collapsed and both the panel's
     * new-message indicator and the fragment's chatNewMsgText are cleared, the same steps
     * onChatHidden takes.
     */
    @Override
    public void onChatToggle() {
      if (fragment.chatPanel.isShowing()) {
        fragment.chatPanel.hide();
      } else {
        fragment.chatPanel.collapse();
        fragment.chatPanel.setNewMsgIndicator(false);
        fragment.chatNewMsgText.setVisibility(View.GONE);
      }
    }

    /**
     * Codes 0 to 3 share one path that opens the pin editor for the current group and differ only
     * in pin type (NORMAL, CHECK_IN, AUDIO_GUIDE, SPEED_CAM). Codes 4, 5, 6 and 9 switch the
     * fragment into a mode or open the post editor, then return. Code 7, code 8 and any other code
     * do nothing. For example, i = 2 with no mapController opens the editor with the current
     * group, a null camera position and AUDIO_GUIDE.
     */
    @Override
    public void onMenuAction(int i) {
      Group group;
      CameraPosition cameraPosition;
      PinType pinType;

      switch (i) {
        case 0:
          // The camera position is read only when a map controller exists; without one the editor
          // receives null.
          if (fragment.mapController != null) {
            group = fragment.currentGroup;
            cameraPosition = fragment.mapController.getCameraPosition();
          } else {
            group = fragment.currentGroup;
            cameraPosition = null;
          }
          pinType = PinType.NORMAL;
          break;
        case 1:
          if (fragment.mapController != null) {
            group = fragment.currentGroup;
            cameraPosition = fragment.mapController.getCameraPosition();
          } else {
            group = fragment.currentGroup;
            cameraPosition = null;
          }
          pinType = PinType.CHECK_IN;
          break;
        case 2:
          if (fragment.mapController != null) {
            group = fragment.currentGroup;
            cameraPosition = fragment.mapController.getCameraPosition();
          } else {
            group = fragment.currentGroup;
            cameraPosition = null;
          }
          pinType = PinType.AUDIO_GUIDE;
          break;
        case 3:
          if (fragment.mapController != null) {
            group = fragment.currentGroup;
            cameraPosition = fragment.mapController.getCameraPosition();
          } else {
            group = fragment.currentGroup;
            cameraPosition = null;
          }
          pinType = PinType.SPEED_CAM;
          break;
        case 4:
          fragment.enterPinMode();
          return;
        case 5:
          fragment.enterCreateRouteMode();
          return;
        case 6:
          PostEditor.open(fragment, fragment.currentUser, fragment.currentGroup);
          return;
        case 7:
        case 8:
        default:
          return;
        case 9:
          fragment.enterTrackingMode();
          return;
      }

      // Reached only from cases 0 to 3, the only branches that assign group, cameraPosition and
      // pinType.
      PinEditorFragment.open(group, cameraPosition, pinType);
    }

    @Override
    public void onPostSelected(Post post) {
    }

    @Override
    public void onRouteSelected(Route route) {
      GroupMapFragment.updateRouteInMapAccess(fragment, route);
    }

    @Override
    public void onDrawingSelected(Drawing drawing) {
      GroupMapFragment.updateDrawingInMapAccess(fragment, drawing);
    }

    @Override
    public void onMemberMessage(GroupMember member, String message) {
      Logger.logCall();
      GroupMapFragment.sendMemberMessageAccess(fragment, fragment.currentGroup.getId(), member.getId(), message);
    }

    /**
     * The work runs on a TaskThread in CompleteTask, which then removes the chat from chatMap and
     * refreshes the panels.
     */
    @Override
    public void onChatSelected(Chat chat) {
      new TaskThread(new CompleteTask(this, chat)).start();
    }

    /**
     * A pin the group tracker follows is shown with the sliding panel ANCHORED; an untracked pin
     * passes null for the panel state.
     */
    @Override
    public void onPinSelected(Pin pin) {
      Logger.logCall();
      boolean tracked = fragment.groupTracker.isTracked(pin.getId());
      GroupMapFragment.applyPinVisibilityAccess(fragment, pin, false, tracked ? SlidingPanelLayout.PanelState.ANCHORED : null, false);
    }

    /**
     * EXPANDED hides the map overlay, DRAGGING leaves it as it is, and every other state shows it.
     */
    @Override
    public void onPanelStateChanged(SlidingPanelLayout.PanelState state) {
      switch (state) {
        case EXPANDED:
          fragment.hideOverlay();
          break;
        case DRAGGING:
          break;
        default:
          fragment.showOverlay();
      }
    }

    /**
     * Starting records to the absolute path of MyApplication.recordFilePath and reports through
     * voiceListener. Stopping happens only while downloader.active is set, and it then also clears
     * downloader.paused before stopRecording. When recording is false and the downloader is
     * inactive, nothing is done.
     */
    @Override
    public void onRecordingToggled(boolean recording) {
      if (recording) {
        File file = new File(MyApplication.recordFilePath);
        fragment.fileManager.startRecording(file.getAbsolutePath(), fragment.voiceListener);
      } else if (fragment.downloader.active) {
        fragment.downloader.paused = false;
        fragment.fileManager.stopRecording();
      }
    }

    @Override
    public void onChatDeleted(Chat chat) {
      GroupMapFragment.updateChatsAccess(fragment, fragment.chatMap.values(), chat);
    }

    /**
     * Resets the panels and shows the post menu, then returns false in every case.
     */
    @Override
    public boolean onBack() {
      fragment.resetPanels();
      fragment.showPostMoreMenu();
      return false;
    }

    @Override
    public void onPickMedia() {
      Logger.logCall();
      MediaPicker.open(fragment, 2, 82, MediaPicker.ViewType.GRID, 9);
    }

    /**
     * Retry runs SuccessTask on a TaskThread, which builds a new chat with the failed chat's text
     * and sends it in place of the old entry.
     */
    @Override
    public void onChatRetry(Chat chat) {
      new TaskThread(new SuccessTask(this, chat)).start();
    }

    /**
     * Acts only when the panel is no longer showing, collapsing it and clearing both new-message
     * indicators.
     */
    @Override
    public void onChatHidden() {
      if (!fragment.chatPanel.isShowing()) {
        fragment.chatPanel.collapse();
        fragment.chatPanel.setNewMsgIndicator(false);
        fragment.chatNewMsgText.setVisibility(View.GONE);
      }
    }

    /**
     * The owning fragment; tasks started here reach its maps and chat panel through this field.
     */
    final GroupMapFragment fragment;
  }
