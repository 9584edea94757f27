/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.zalnotra.ui.view;

public class BeautyConstrainLayout  {
}
