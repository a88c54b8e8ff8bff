/*
 * Empty sync service subclass that the application returns as its sync service class.
 */
package app.content.viewer;

import app.media.sync.MediaSyncService;

public class ViewerSyncService extends MediaSyncService
{
}
