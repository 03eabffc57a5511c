// Stand-in for the RongCloud chat SDK: the text input panel.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class TextInputProvider extends InputProvider.MainInputProvider {

    public TextInputProvider(RongContext context) {
        super(context);
    }
}
