/*
 * Empty marker interface; it declares no methods or constants.
 */
package com.fenbelor.instadown.model;

public interface InstagramEntity {
}
