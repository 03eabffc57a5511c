// Stand-in for the RongCloud chat SDK: base of the chat input panels (main text panel, "+" extensions).
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {

    private final RongContext context;

    public InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    public abstract static class MainInputProvider extends InputProvider {

        public MainInputProvider(RongContext context) {
            super(context);
        }
    }

    public abstract static class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }
    }
}
