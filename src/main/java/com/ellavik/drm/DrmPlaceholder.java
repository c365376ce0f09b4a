/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ellavik.drm;

final class DrmPlaceholder { }
