// Stand-in for the RongCloud chat SDK: the "camera" item of the "+" panel.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {

    public CameraInputProvider(RongContext context) {
        super(context);
    }
}
