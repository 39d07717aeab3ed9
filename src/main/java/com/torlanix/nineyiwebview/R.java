package com.torlanix.nineyiwebview;

public final class R {

    /**
     * Private constructor will prevent the instantiation of this class directly
     */
    private R() {}
}
