/*
 * Stand-in for the XPage library (com.xuexiang.xpage), which no package registry serves:
 * only the members the app calls, written from its callers.
 */
package com.xuexiang.xpage;

import com.xuexiang.xpage.annotation.Page;
import com.xuexiang.xpage.base.XPageActivity;

import java.util.HashMap;
import java.util.Map;

/** The page registry: pages opened by name must be registered at start. */
public final class PageConfig {
    private static final PageConfig INSTANCE = new PageConfig();
    private final Map<String, Class<?>> mPages = new HashMap<>();
    private Class<? extends XPageActivity> mContainActivityClazz = XPageActivity.class;

    private PageConfig() {
    }

    public static PageConfig getInstance() {
        return INSTANCE;
    }

    public PageConfig registerPages(Class<?>... pages) {
        for (Class<?> page : pages) {
            mPages.put(getPageName(page), page);
        }
        return this;
    }

    public Class<?> getPage(String name) {
        Class<?> page = mPages.get(name);
        if (page == null) {
            throw new IllegalArgumentException("Page not registered: " + name);
        }
        return page;
    }

    /** The activity new-activity pages open in when no container is given. */
    public PageConfig setContainActivityClazz(Class<? extends XPageActivity> clazz) {
        mContainActivityClazz = clazz;
        return this;
    }

    public Class<? extends XPageActivity> getContainActivityClazz() {
        return mContainActivityClazz;
    }

    public static String getPageName(Class<?> page) {
        Page annotation = page.getAnnotation(Page.class);
        return annotation != null && !annotation.name().isEmpty() ? annotation.name() : page.getSimpleName();
    }
}
