package com.adrian.gestosandroid;

/**
 * The type of a field of the colouring screen; it holds nothing.
 */
public class ViewPort {
}
