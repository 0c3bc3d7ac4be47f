package com.lorvelia.supreme.sdk.imageloader;

class Constants {

    /**
     * Memory cache size in bytes: an eighth of the heap the VM may use.
     */
    static final int MAX_MEMORY_CACHE = (int) (Runtime.getRuntime().maxMemory() / 8);
}
