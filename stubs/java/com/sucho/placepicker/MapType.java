package com.sucho.placepicker;

/**
 * Stand-in for the place picker library's map types (com.sucho.placepicker needs Google Maps).
 */
public enum MapType {
    NORMAL
}
