package com.cydalio.erp.concretecloud.erp.easeim.livedatas;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's event bus: one live value a key ("group_change", "avatar_change", …); observers get
 * the values posted under their key.
 */
public class LiveDataBus {

    private static final LiveDataBus INSTANCE = new LiveDataBus();

    private final Map<String, MutableLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    private LiveDataBus() {
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        // Made on first use by either side, so an observer and a poster share one value whatever
        // order they come in.
        MutableLiveData<Object> liveData = bus.get(key);
        if (liveData == null) {
            // A new observer also gets the last value already posted.
            liveData = new MutableLiveData<>();
            bus.put(key, liveData);
        }
        // Unchecked: every type asked for under one key gets the same object.
        return (MutableLiveData<T>) liveData;
    }

    public MutableLiveData<Object> with(String key) {
        return with(key, Object.class);
    }
}
