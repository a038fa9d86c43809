package com.dalvoto.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * used for exclude from entity storage to database
 */
@Retention( RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Exclude {
}
