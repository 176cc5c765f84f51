/*
 * Stand-in for XUpdate (com.xuexiang.xupdate), which no package registry serves:
 * written from the app's calls.
 */
package com.xuexiang.xupdate.proxy.impl;

import com.xuexiang.xupdate.entity.UpdateEntity;

public abstract class AbstractUpdateParser {
    /** Returns null when the answer holds no version information. */
    public abstract UpdateEntity parseJson(String json) throws Exception;
}
