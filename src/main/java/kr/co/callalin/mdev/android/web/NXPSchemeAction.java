package kr.co.callalin.mdev.android.web;

/**
 * A custom scheme ("whatever://whatever") and the listener for addresses that start with it.
 */
public class NXPSchemeAction {

    private final String scheme;
    /**
     * Transient, so Java serialization keeps only the scheme; a deserialized action has a null
     * listener.
     */
    private final transient NXPWebSchemeActionListener schemeActionListener;

    public NXPSchemeAction(String scheme, NXPWebSchemeActionListener schemeActionListener) {
        this.scheme = scheme;
        this.schemeActionListener = schemeActionListener;
    }

    public String getScheme() {
        return scheme;
    }

    public NXPWebSchemeActionListener getSchemeActionListener() {
        return schemeActionListener;
    }

    @Override
    public String toString() {
        return scheme;
    }
}
