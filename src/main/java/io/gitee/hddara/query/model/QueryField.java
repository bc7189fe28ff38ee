/*
 * A value built with a builder that ties a field's Query annotation and reflected Field to its
 * name, its target property names and a value.
 */
package io.gitee.hddara.query.model;

import io.gitee.hddara.query.annotation.Query;

import lombok.Builder;
import lombok.Data;

import java.lang.reflect.Field;

/**
 * 查询字段信息
 *
 */
@Data
@Builder
public class QueryField {
    private Query query;

    private Field field;

    private String fieldName;

    private String[] props;

    private Object value;
}
