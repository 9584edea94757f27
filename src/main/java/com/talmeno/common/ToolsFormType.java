package com.talmeno.common;

/**
 * Shape drawn by the shape tool.
 */
public enum ToolsFormType {
    hollow_rectangle, solid_rectangle, hollow_circle, solid_circle
}
