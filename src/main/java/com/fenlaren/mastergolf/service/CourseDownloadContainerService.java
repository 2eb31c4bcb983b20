/*
 * Holds one shared map from string keys to CourseDownloadProgressManagerService objects, reached
 * through a lazily created singleton. The ConcurrentHashMap allows access from several threads at
 * once, and the volatile field makes a map replaced through the setter visible to other threads.
 */
package com.fenlaren.mastergolf.service;

import java.util.concurrent.ConcurrentHashMap;

public class CourseDownloadContainerService
{
    private static CourseDownloadContainerService _singleton = null;

    public static CourseDownloadContainerService singleton()
    {
        if (_singleton == null)
            _singleton = new CourseDownloadContainerService();
        return _singleton;
    }
    
    private volatile ConcurrentHashMap<String, CourseDownloadProgressManagerService> _downloadContainer = new ConcurrentHashMap<String, CourseDownloadProgressManagerService>();

    public ConcurrentHashMap<String, CourseDownloadProgressManagerService> getDownloadContainer()
    {
        return _downloadContainer;
    }

    public void setDownloadContainer(
            ConcurrentHashMap<String, CourseDownloadProgressManagerService> downloadContainer)
    {
        this._downloadContainer = downloadContainer;
    }
    
    
}
