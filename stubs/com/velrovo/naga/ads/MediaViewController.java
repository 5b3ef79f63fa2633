// Stand-in for the host SDK (not part of the plug-in): the controller the plug-in returns for its own media.
package com.velrovo.naga.ads;

public interface MediaViewController {
}
