/*
 * A value built with a builder that describes a joined table: its entity class, the association
 * field it fills, its table name, its alias and the join kind. Lombok @Data gives value equality
 * over all five fields.
 */
package io.gitee.hddara.query.model;

import io.gitee.hddara.query.enums.Join;

import lombok.Builder;
import lombok.Data;

import java.lang.reflect.Field;

/**
 * 联表配置, equal configs share one JOIN clause
 *
 */
@Data
@Builder
public class JoinTable {
    private Class<?> tableClass;

    private Field associationField;

    private String tableName;

    private String alias;

    private Join join;
}
