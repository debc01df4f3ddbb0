/*
 * Empty marker interface; declares no methods for implementers to provide.
 */
package com.brivoza.videodownloader.events;

public interface AdRequiredEvents {
}
