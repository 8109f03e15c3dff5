package com.talvavia.dysdk.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 布局资源名: the layout resource name of an activity, dialog or view class, looked up by name.
 * value and name mean the same; readers take the first non-empty one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LayoutRes {
    String value() default "";

    String name() default "";
}
