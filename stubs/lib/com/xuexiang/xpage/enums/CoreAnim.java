/*
 * Stand-in for the XPage library (com.xuexiang.xpage), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xpage.enums;

/** Page switch animation. */
public enum CoreAnim {
    none, slide
}
