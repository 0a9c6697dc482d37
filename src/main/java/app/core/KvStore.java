/*
 * Holds one multi-process MMKV store for app-wide key-value data; init must run first, as getStore
 * returns null until it does.
 */
package app.core;

import com.tencent.mmkv.MMKV;

public class KvStore {

    private MMKV store;

    public static KvStore getInstance() {
        return KvStoreHolder.instance;
    }

    public void init() {
        this.store = MMKV.mmkvWithID("CatchVPN", MMKV.MULTI_PROCESS_MODE);
    }

    public MMKV getStore() {
        return this.store;
    }

    public static class KvStoreHolder {
        public static final KvStore instance = new KvStore();
    }
}
