/*
 * Final step of drawing creation, receiving the result of PostSender.send. On success it adds the
 * drawing to the fragment, rebuilds the map overlay and chat panels from the fragment's maps,
 * updates back state and the action bar, and shows a success alert. On error it closes the info
 * window and shows the API error. Every path reaches the fragment through
 * fileCallback.fileRunnable.createTask.
 */
package com.alrivel.doweing.groupmap;

import com.alrivel.doweing.error.ApiError;
import com.alrivel.doweing.model.Drawing;
import com.alrivel.doweing.model.Group;
import com.alrivel.doweing.model.callback.DrawingResultCallback;
import com.alrivel.doweing.util.Logger;
import com.alrivel.doweing.widget.AlertUtils;

import tw.com.px.gx2.R;

      class DrawingCreateCallback implements DrawingResultCallback<Group> {

        DrawingCreateCallback(DrawingFileCallback callback) {
          fileCallback = callback;
        }

        /**
         * Returns early when the fragment is no longer added, since requireContext and getString
         * below need an attached fragment.
         */
        @Override
        public void onResult(ApiError error, Group group, Drawing drawing) {
          Logger.logCall();
          if (!fileCallback.fileRunnable.createTask.fragment.isAdded()) {
            return;
          }

          if (error == null) {
            // The overlay and panels are rebuilt after addDrawingAccess, so they are built from
            // the fragment's maps as they stand after the addition.
            GroupMapFragment.addDrawingAccess(fileCallback.fileRunnable.createTask.fragment, drawing, true);
            fileCallback.fileRunnable.createTask.fragment.refreshDrawingPanel();
            // Drawings come from filteredDrawings and routes from filteredRoutes while their
            // filter flag is on, and from the full maps otherwise; pins, media and members come
            // from their full maps.
            fileCallback.fileRunnable.createTask.fragment.mapOverlay.update(fileCallback.fileRunnable.createTask.fragment.currentUser, fileCallback.fileRunnable.createTask.fragment.pinMap.values(), fileCallback.fileRunnable.createTask.fragment.drawingFilterOn ? fileCallback.fileRunnable.createTask.fragment.filteredDrawings : fileCallback.fileRunnable.createTask.fragment.drawingMap.values(), fileCallback.fileRunnable.createTask.fragment.routeFilterOn ? fileCallback.fileRunnable.createTask.fragment.filteredRoutes : fileCallback.fileRunnable.createTask.fragment.routeMap.values(), fileCallback.fileRunnable.createTask.fragment.mediaMap.values(), fileCallback.fileRunnable.createTask.fragment.memberMap.values());
            fileCallback.fileRunnable.createTask.fragment.chatPanel.refreshPanels(fileCallback.fileRunnable.createTask.fragment.memberMap.values(), fileCallback.fileRunnable.createTask.fragment.chatMap.values(), fileCallback.fileRunnable.createTask.fragment.pinMap, fileCallback.fileRunnable.createTask.fragment.drawingMap, fileCallback.fileRunnable.createTask.fragment.routeMap, fileCallback.fileRunnable.createTask.fragment.mediaMap);
            fileCallback.fileRunnable.createTask.fragment.backState = 1;
            fileCallback.fileRunnable.createTask.fragment.refreshActionBar();
            fileCallback.fileRunnable.createTask.fragment.dismissInfoWindow();
            AlertUtils.showSuccess(fileCallback.fileRunnable.createTask.fragment.requireContext(), fileCallback.fileRunnable.createTask.fragment.getString(R.string.title_create_drawing), fileCallback.fileRunnable.createTask.fragment.getString(R.string.msg_create_drawing_success));
          } else {
            // The info window is closed on both outcomes.
            fileCallback.fileRunnable.createTask.fragment.dismissInfoWindow();
            AlertUtils.showApiError(fileCallback.fileRunnable.createTask.fragment.requireContext(), fileCallback.fileRunnable.createTask.fragment.getString(R.string.msg_create_drawing_failed), error);
          }
        }

        final DrawingFileCallback fileCallback;
      }
