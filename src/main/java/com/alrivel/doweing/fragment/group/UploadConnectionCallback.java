/*
 * Receives the connectivity result that UploadResultTask asks for and passes the resent chat and
 * the online flag to the fragment's deleteBulletin.
 */
package com.alrivel.doweing.fragment.group;

import com.alrivel.doweing.util.ConnectionReceiver;

class UploadConnectionCallback implements ConnectionReceiver.ConnectionCallback
{
    UploadConnectionCallback(UploadResultTask result)
    {
        super();
        this.result = result;
    }

    public void onResult(boolean online)
    {
        this.result.task.listener.fragment.deleteBulletin(this.result.chat, online);
    }

    public final UploadResultTask result;
}
