/*
 * Declares one no-argument init method that implementing classes must provide.
 */
package com.syrera.common.context;

public interface Initial {
    void init();
}
