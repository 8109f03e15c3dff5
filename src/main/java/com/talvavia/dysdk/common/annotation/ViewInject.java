package com.talvavia.dysdk.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入资源: the resource name a field is filled from. value, name and id mean the same; readers
 * take the first non-empty one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    String value() default "";

    String name() default "";

    String id() default "";

    ResInjectType type();
}
