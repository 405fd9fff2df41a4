package dordalio.models;

import android.content.Context;

import java.util.LinkedHashMap;

/**
 * Process-wide registry of models by getName. The context given last is handed to every model,
 * also to one registered later.
 */
public class ModelManager {
    private static ModelManager instance;

    private final LinkedHashMap<String, BaseModelImpl> models = new LinkedHashMap<>();
    private Context context = null;

    public static synchronized ModelManager getInstance() {
        if (instance == null) {
            instance = new ModelManager();
        }
        return instance;
    }

    public void applyContext(Context context) {
        this.context = context;
        for (BaseModelImpl model : models.values()) {
            model.applyContext(context);
        }
    }

    /**
     * A model with the same name replaces the one registered before.
     */
    public void registerModel(BaseModelImpl model) {
        if (context != null) {
            model.applyContext(context);
        }
        models.put(model.getName(), model);
    }

    /**
     * Returns null when no model of that name is registered.
     */
    public BaseModelImpl getModel(String name) {
        return models.get(name);
    }

    public int size() {
        return models.size();
    }
}
