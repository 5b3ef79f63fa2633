// Stand-in for the host SDK (not part of the plug-in): a media item the host asks the plug-in to drive.
package com.velrovo.naga.ads;

public interface Media {
}
