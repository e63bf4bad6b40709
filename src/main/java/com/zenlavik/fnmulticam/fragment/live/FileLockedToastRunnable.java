/*
 * Shows the file-locked toast, reaching the fragment's context and message string through the
 * listener of the FileLockCheckRunnable that posted it to the UI thread.
 */
package com.zenlavik.fnmulticam.fragment.live;

import com.zenlavik.fnmulticam.R;
import com.zenlavik.fnmulticam.widget.FnToast;

class FileLockedToastRunnable implements Runnable {
    final FileLockCheckRunnable check;

    FileLockedToastRunnable(FileLockCheckRunnable check) {
        this.check = check;
    }

    @Override
    public void run() {
        FnToast.makeText(this.check.listener.fragment.getContext(), this.check.listener.fragment.getString(R.string.fn_msg_file_locked), 1000).show();
    }
}
