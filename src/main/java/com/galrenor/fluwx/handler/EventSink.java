package com.galrenor.fluwx.handler;

/**
 * Where a delegate's events go. AssetsDelegate only keeps it.
 */
public interface EventSink {
}
