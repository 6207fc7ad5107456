// Stand-in for RootEncoder's com.pedro.library.rtmp.RtmpCamera2 (camera streamed over RTMP).
package com.pedro.library.rtmp;

import com.pedro.common.ConnectChecker;
import com.pedro.library.base.Camera2Base;
import com.pedro.library.view.OpenGlView;

public class RtmpCamera2 extends Camera2Base {
    public RtmpCamera2(OpenGlView openGlView, ConnectChecker connectChecker) {
        super(openGlView, connectChecker);
    }
}
