/*
 * Runs one ringify upload on its own thread: the set's metadata, image paths and compress format
 * go to the ringify controller along with the listener, cache and user. RingifyJobsMasterThread
 * creates one per stored job, registers itself as task listener and waits until this thread's run
 * ends. With no controller the thread ends at once and the listener is not called.
 */
package com.welnonex.service;

import android.graphics.Bitmap;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.ringify.RingifySetMetaDataToSend;
import com.welnonex.logic.controllers.RingifyController;
import com.welnonex.service.callbacks.IOnRingifyReady;

public class RingifyThread extends WelnonexBackgroundTask
{
    private ObjectsCache _objectsCache;
    private RingifySetMetaDataToSend _ringifySetMetaDataToSend;
    private String[] _bitmapsPathsInInternalMemoryToUpload;
    private RingifyController _ringifyController;
    private final IOnRingifyReady _listener;
    private User _user;
    private Bitmap.CompressFormat _compressFormat;

    public RingifyThread(RingifySetMetaDataToSend ringifySetMetaDataToSend, String[] bitmapsPathsInInternalMemoryToUpload, Bitmap.CompressFormat compressFormat, RingifyController ringifyController,
                         ObjectsCache objectsCache, IOnRingifyReady listener, User user)
    {
        _objectsCache = objectsCache;
        _ringifySetMetaDataToSend = ringifySetMetaDataToSend;
        _bitmapsPathsInInternalMemoryToUpload = bitmapsPathsInInternalMemoryToUpload;
        _ringifyController = ringifyController;
        _listener = listener;
        _user = user;
        _compressFormat = compressFormat;
        this.setThreadName("RingifyThread");
    }

    @Override
    public void doRun()
    {
        if (_ringifyController!=null)
        {
            // Renamed here rather than in the constructor so the name shows the set's title while
            // the upload runs; the metadata must be non-null by now.
            this.setThreadName("RingifyThread for " + _ringifySetMetaDataToSend.title);
            _ringifyController.ringify(_ringifySetMetaDataToSend, _bitmapsPathsInInternalMemoryToUpload, _compressFormat, _listener, _objectsCache, _user);
        }
    }

}
