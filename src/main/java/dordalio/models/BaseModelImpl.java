package dordalio.models;

import android.content.Context;

/**
 * Base of the models that ModelManager keeps. getName is the key ModelManager finds a model by.
 */
public abstract class BaseModelImpl {
    /**
     * Stays null until applyContext is called.
     */
    protected Context context = null;

    public void applyContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public abstract String getName();
}
