/*
 * One explicit sort column for a @Query field. Entries with a blank prop or Sort.NONE are skipped,
 * and a non-empty list replaces the field's sort().
 */
package io.gitee.hddara.query.annotation;

import io.gitee.hddara.query.enums.Sort;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 排序字段说明
 *
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Order {
    Sort sort() default Sort.ASC;

    String prop();
}
