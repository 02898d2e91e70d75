/*
 * Declares an empty class with no fields or methods.
 */
package com.garmetia.plugins;

public class CustomOverlayItem {
}
