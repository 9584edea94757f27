/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package com.zalnotra.weplayer.widget;

public class MediaControlView_$$ExternalSynthetic0 {
}
