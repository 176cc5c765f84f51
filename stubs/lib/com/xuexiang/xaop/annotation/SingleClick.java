/*
 * Stand-in for the XAOP library (com.xuexiang.xaop), which no package registry serves:
 * only the members the app calls, written from its callers. The annotation alone: no weaving.
 */
package com.xuexiang.xaop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a click handler that should ignore repeated quick clicks. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface SingleClick {
}
