// Stand-in for RootEncoder's com.pedro.library.generic.GenericCamera2 (camera streamed to any supported URL).
package com.pedro.library.generic;

import com.pedro.common.ConnectChecker;
import com.pedro.library.base.Camera2Base;
import com.pedro.library.view.OpenGlView;

public class GenericCamera2 extends Camera2Base {
    public GenericCamera2(OpenGlView openGlView, ConnectChecker connectChecker) {
        super(openGlView, connectChecker);
    }
}
