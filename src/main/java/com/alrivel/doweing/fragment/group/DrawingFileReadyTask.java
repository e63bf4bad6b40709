/*
 * Runs through the fragment's runOnUi with the file made by DrawingGenerateTask. It starts
 * DrawingFileLoader.load with a DrawingProgressListener, which carries the chain on. A null file
 * ends the chain with an error.
 */
package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.model.DrawingFileLoader;
import com.alrivel.doweing.widget.AlertUtils;

import java.io.File;

import tw.com.px.gx2.R;

class DrawingFileReadyTask implements Runnable
{
    final DrawingGenerateTask generateTask;
    final File file;

    DrawingFileReadyTask(DrawingGenerateTask p_generateTask, File p_file)
    {
        generateTask = p_generateTask;
        file = p_file;
    }

    @Override
    public void run()
    {
        // A null file means generation produced nothing. Loading is then dismissed, an error is
        // shown, and no further step runs.
        if (file != null)
            DrawingFileLoader.load(generateTask.mapFragment.requireContext(), file, new DrawingProgressListener(DrawingFileReadyTask.this));
        else
        {
            generateTask.mapFragment.dismissLoading();
            AlertUtils.showError(
                    generateTask.mapFragment.requireContext(),
                    generateTask.mapFragment.getString(R.string.title_create_drawing),
                    generateTask.mapFragment.getString(R.string.msg_create_drawing_failed));
        }
    }
}
