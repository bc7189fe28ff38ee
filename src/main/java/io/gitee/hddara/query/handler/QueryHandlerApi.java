/*
 * Default methods that turn collected query metadata into MPJLambdaWrapper calls. joinQueryHandler
 * writes one JOIN with an ON string per JoinTable. typeQueryHandler turns each non-empty field
 * value into a condition by its Type, and orderHandler adds deduplicated sort items. All of them
 * resolve names through handlerTableFieldName, which yields alias.column strings. Table and field
 * metadata come from a class-level reflection cache and MyBatis-Plus table info.
 */
package io.gitee.hddara.query.handler;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.github.yulichang.toolkit.MPJReflectionKit;
import com.github.yulichang.toolkit.TableHelper;
import com.github.yulichang.wrapper.MPJLambdaWrapper;
import com.github.yulichang.wrapper.resultmap.MybatisLabel;

import io.gitee.hddara.query.annotation.Query;
import io.gitee.hddara.query.enums.Link;
import io.gitee.hddara.query.model.JoinCondition;
import io.gitee.hddara.query.model.JoinTable;
import io.gitee.hddara.query.model.QueryField;
import io.gitee.hddara.query.utils.ValueUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


/**
 * 查询条件处理
 *
 */
public interface QueryHandlerApi<T> {


    /**
     * Shared by every implementation and thread. The cached maps are handed out directly, so
     * callers must not modify them.
     */
    final Map<Class<?>, Map<String, Field>> entityFieldsCache = new ConcurrentHashMap<>();


    default Map<String, Field> getFieldsCache(Class<?> clazz) {
        if (entityFieldsCache.containsKey(clazz)) {
            return entityFieldsCache.get(clazz);
        }
        Map<String, Field> fieldMap = ReflectUtil.getFieldMap(clazz);
        // A class with no fields returns null and is not cached, so it is reflected again on each
        // call.
        if (fieldMap == null || fieldMap.isEmpty()) {
            return null;
        }
        entityFieldsCache.putIfAbsent(clazz, fieldMap);
        return fieldMap;
    }


    /**
     * Null when the class has no fields or none has this name, e.g. a blank association.
     */
    default Field getClassField(Class<T> clazz, String fieldName) {
        Map<String, Field> fieldMap = getFieldsCache(clazz);
        if (fieldMap != null) {
            return fieldMap.get(fieldName);
        }
        return null;
    }

    /**
     * Any exception from TableHelper becomes null, so callers must check the result.
     */
    default TableInfo getTableInfo(Class<?> clazz) {
        try {
            return TableHelper.get(clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compares against the column names in the table's field list after optional underline
     * conversion, e.g. userName matches user_name. Missing table info gives false.
     */
    default boolean verifyTableField(Class<?> clazz, String fieldName, boolean underlineCase) {
        TableInfo tableInfo = getTableInfo(clazz);
        if (tableInfo != null) {
            fieldName = underlineCase ? StrUtil.toUnderlineCase(fieldName) : fieldName;
            for (final TableFieldInfo field : tableInfo.getFieldList()) {
                if (StrUtil.equals(field.getColumn(), fieldName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs table info for the class. Example: sys_user becomes sysUser.
     */
    default String getTableAlias(Class<?> clazz) {
        return StrUtil.toCamelCase(getTableInfo(clazz).getTableName());
    }

    /**
     * Returns {alias, field}. A plain name gets the table's alias. A dotted name is split, e.g.
     * dept.deptName gives {dept, deptName}, and only its first two parts are kept.
     */
    default String[] handlerTableField(Class<?> tableClass, String fieldName, boolean underlineCase) {
        final String alias;
        final String field;
        if (!fieldName.contains(".")) {
            alias = getTableAlias(tableClass);
            field = fieldName;
        } else {
            final String[] arr = fieldName.split("\\.");
            alias = arr[0];
            field = arr[1];
        }
        return new String[]{alias, field};
    }

    /**
     * Example: User on table sys_user with userName and underlineCase gives sysUser.user_name.
     */
    default String handlerTableFieldName(Class<?> tableClass, String fieldName, boolean underlineCase) {
        String[] tableFieldArr = handlerTableField(tableClass, fieldName, underlineCase);
        return handlerTableFieldName(tableFieldArr[0], tableFieldArr[1], underlineCase);
    }

    /**
     * A dotted field keeps only its last part, so x.dept_id becomes dept_id. The alias is
     * camel-cased again, which leaves sysUser unchanged.
     */
    default String handlerTableFieldName(String alias, String field, boolean underlineCase) {
        if (field.contains(".")) {
            String[] arr = field.split("\\.");
            field = arr[arr.length - 1];
        }
        field = underlineCase ? StrUtil.toUnderlineCase(field) : field;
        return StrUtil.format("{}.{}", StrUtil.toCamelCase(alias), field);
    }

    /**
     * 根据 type 生成查询条件
     */
    default void typeQueryHandler(MPJLambdaWrapper<T> query, Query anno, String[] props, Object value) {

        // One prop needs no grouping. Several props are bracketed together by one and(...), so the
        // group combines with other conditions as a unit.
        if (props.length == 1) {
            typeQueryHandler(query, anno, props[0], value);
        } else {
            query.and(w ->
                    Arrays.stream(props).forEach(prop -> {
                        if (StrUtil.isNotBlank(prop)) {
                            // OR calls or() before every non-blank prop, including the first. AND
                            // adds no connector, so the default AND applies.
                            if (anno.propLink() == Link.OR) {
                                w.or();
                            }

                            typeQueryHandler(w, anno, prop, value);
                        }
                    })
            );
        }

    }

    default void typeQueryHandler(MPJLambdaWrapper<T> wrapper, Map<String, QueryField> queryMap) {
        queryMap.forEach((fieldName, queryField) -> {
            Query queryAnno = queryField.getQuery();
            Object value = queryField.getValue();
            // Skips null and values whose text is empty, such as "". An empty list prints as []
            // and is still applied.
            if (value == null || String.valueOf(value).isEmpty()) {
                return;
            }
            typeQueryHandler(wrapper, queryAnno, queryField.getProps(), value);
        });
    }

    default void typeQueryHandler(MPJLambdaWrapper<T> query, Query anno, String prop, Object value) {

        // Example: prop deptName on an entity with table sys_dept becomes sysDept.dept_name.
        prop = handlerTableFieldName(query.getEntityClass(), prop, anno.underlineCase());

        // IGNORE has no case, so such fields add nothing.
        switch (anno.type()) {
            case EQUAL:
                // A Map value becomes an equality on each of its key and value pairs through
                // allEqStr, and prop is not used.
                if (Map.class.isAssignableFrom(value.getClass())) {
                    query.allEqStr((Map<String, Object>) value);
                } else {
                    query.eq(prop, value);
                }
                break;
            case NOT_EQUAL:
                query.ne(prop, value);
                break;

            case GREATER_THAN:
                query.gt(prop, value);
                break;

            case GREATER_THAN_EQUAL:
                query.ge(prop, value);
                break;

            case LESS_THAN:
                query.lt(prop, value);
                break;

            case LESS_THAN_EQUAL:
                query.le(prop, value);
                break;

            case LIKE:
                query.like(prop, value);
                break;
            case NOT_LIKE:
                query.notLike(prop, value);
                break;

            case LEFT_LIKE:
                query.likeLeft(prop, value);
                break;

            case RIGHT_LIKE:
                query.likeRight(prop, value);
                break;

            case IN:
                // IN and NOT_IN take the value after ValueUtil has converted it to an array.
                query.in(prop, ValueUtil.toArray(value));
                break;
            case NOT_IN:
                query.notIn(prop, ValueUtil.toArray(value));
                break;

            case BETWEEN:
                Object[] betweenArr = ValueUtil.toArray(value);
                // Needs at least two elements: [1, 5] gives BETWEEN 1 AND 5. A single element adds
                // nothing, and elements past the second are ignored.
                if (betweenArr.length > 1) {
                    query.between(prop, betweenArr[0], betweenArr[1]);
                }
                break;
            case NOT_BETWEEN:
                Object[] notBetweenArr = ValueUtil.toArray(value);
                if (notBetweenArr.length > 1) {
                    query.notBetween(prop, notBetweenArr[0], notBetweenArr[1]);
                }
                break;

            case IS_NULL:
                // The value works as a switch: the null check is added only when ValueUtil.isTrue
                // accepts it.
                if (ValueUtil.isTrue(value)) {
                    query.isNull(prop);
                }
                break;
            case NOT_NULL:
                if (ValueUtil.isTrue(value)) {
                    query.isNotNull(prop);
                }
                break;
        }
    }


    /**
     * Each map entry becomes one join with one ON string. whereSql parts go to the wrapper's WHERE
     * clause instead.
     */
    default void joinQueryHandler(MPJLambdaWrapper<T> query, Map<JoinTable, List<JoinCondition>> joinMap) {
        final Class<T> mainTable = query.getEntityClass();
        joinMap.forEach((config, conditions) -> {
            final Class<?> rightTable = config.getTableClass();
            final String rightAlias = config.getAlias();
            final String rightTableName = config.getTableName();
            // 映射
            Field field = config.getAssociationField();
            // With an association field, a MybatisLabel result mapping for the right alias is
            // registered on that field.
            if (field != null) {
                String dtoFieldName = field.getName();

                if (Collection.class.isAssignableFrom(field.getType())) {
                    Class<?> genericType = MPJReflectionKit.getGenericType(field);
                    MybatisLabel.Builder<?, ?> builder;
                    // A known element type to which rightTable cannot be assigned goes into the
                    // longer constructor; otherwise the shorter one is used.
                    if (genericType != null && !genericType.isAssignableFrom(rightTable)) {
                        builder = new MybatisLabel.Builder(rightAlias, dtoFieldName, rightTable, field.getType(), genericType, true);
                    } else {
                        builder = new MybatisLabel.Builder(rightAlias, dtoFieldName, rightTable, field.getType());
                    }
                    query.addLabel(builder.build());
                } else {
                    MybatisLabel.Builder<?, ?> builder = new MybatisLabel.Builder(rightAlias, dtoFieldName, rightTable, mainTable, field.getType(), true);
                    query.addLabel(builder.build());
                }
            }

            // Example: sys_dept aliased sysDept, joined on id to sysUser.deptId with underlineCase
            // and onSql sysDept.status=1, gives sys_dept sysDept ON sysDept.id=sysUser.dept_id AND
            // sysDept.status=1.
            StringBuilder sb = new StringBuilder(StrUtil.format("{} {} ON ", rightTableName, rightAlias));
            final List<String> conditionList = new ArrayList<>();
            conditions.forEach(item -> {
                String leftAlias = item.getLeftAlias();
                String leftField = item.getLeftField();
                String rightField = item.getRightField();

                // The right side comes first. Both sides pass through handlerTableFieldName, so
                // fields are underlined when underlineCase is set and the aliases are camel-cased.
                conditionList.add(StrUtil.format("{}={}",
                        handlerTableFieldName(rightAlias, rightField, item.isUnderlineCase()),
                        handlerTableFieldName(leftAlias, leftField, item.isUnderlineCase())
                ));

                // onSql is added verbatim as one more AND term of this ON clause.
                if (StrUtil.isNotBlank(item.getOnSql())) {
                    conditionList.add(item.getOnSql());
                }
                if (StrUtil.isNotBlank(item.getWhereSql())) {
                    // whereSql is added verbatim as a WHERE condition of the query.
                    query.apply(item.getWhereSql());
                }
            });
            sb.append(String.join(" AND ", conditionList));
            // 左连接、右连接、内连接、全连接
            switch (config.getJoin()) {
                case LEFT:
                    query.leftJoin(sb.toString());
                    break;
                case RIGHT:
                    query.rightJoin(sb.toString());
                    break;
                case INNER:
                    query.innerJoin(sb.toString());
                    break;
                case FULL:
                    query.fullJoin(sb.toString());
                    break;
            }
        });
    }


    /// 排序
    default void orderHandler(MPJLambdaWrapper<T> query, Collection<OrderItem> orders) {

        // Orders are deduplicated by column string. A later item with an equal column replaces the
        // earlier one's direction but keeps its place. Example: a ASC, b DESC, a DESC ends as a
        // DESC, b DESC.
        CollUtil.distinct(orders, OrderItem::getColumn, true).forEach(order -> {
            if (order.isAsc()) {
                query.orderByAsc(order.getColumn());
            } else {
                query.orderByDesc(order.getColumn());
            }
        });
    }

}
