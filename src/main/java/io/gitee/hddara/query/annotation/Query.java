/*
 * Marks a DTO field as a condition: its value is matched by type against props, or against the
 * field name when props is empty. The same annotation can also add joins and sort orders.
 */
package io.gitee.hddara.query.annotation;

import io.gitee.hddara.query.enums.Link;
import io.gitee.hddara.query.enums.Sort;
import io.gitee.hddara.query.enums.Type;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 查询字段
 *
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Query {
    /**
     * 查询字段 (自动驼峰转下划线)
     */
    String[] props() default {};

    /**
     * 数组字段名 查询时的连接方式
     */
    Link propLink() default Link.OR;


    /**
     * 字段是否自动驼峰转下划线
     */
    boolean underlineCase() default true;

    /**
     * 查询方式
     */
    Type type() default Type.EQUAL;

    JoinTo[] join() default {};

    // Applied to every prop, and only when order() is empty.
    Sort sort() default Sort.NONE;

    Order[] order() default {};

}
