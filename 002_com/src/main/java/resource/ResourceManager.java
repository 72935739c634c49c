package resource;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds what the result pages keep for the time the main screen lives; the main screen releases
 * it all when it is destroyed.
 */
public final class ResourceManager {
    public static final Holder instance = new Holder();

    private final Map<String, Object> held = new HashMap<>();

    public void releaseAll() {
        synchronized (held) {
            held.clear();
        }
    }

    public static final class Holder {
        private final ResourceManager manager = new ResourceManager();

        public ResourceManager get() {
            return manager;
        }
    }
}
