/*
 * Join settings read by QueryHandler. A table of Object.class means the main table, blank fields
 * default to the first prop, and blank aliases default to the camel-cased table name.
 */
package io.gitee.hddara.query.annotation;

import io.gitee.hddara.query.enums.Join;

/**
 * 主表联表查询关联时,对应关联表的配置
 *
 */
public @interface JoinTo {
    Join join() default Join.LEFT;

    Class<?> leftTable() default Object.class;

    String leftField() default "";

    String leftAlias() default "";

    Class<?> rightTable();

    String rightField() default "";

    String rightAlias() default "";

    String onSql() default "";

    String whereSql() default "";

    String association() default "";
}
