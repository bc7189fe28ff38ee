/*
 * Builds an MPJLambdaWrapper from a query DTO in one pass. analysisQueryDto walks the DTO's @Query
 * fields and collects conditions, join tables and sort items into per-handler collections. It then
 * selects all main-table columns and hands those collections to the join, condition and order
 * steps of QueryHandlerApi. The wrapper is built once and cached; setMainTable or clear() must run
 * before a rebuild. The main table comes from setMainTable, from getWrapper's argument, or from
 * the DTO's first generic type argument.
 */
package io.gitee.hddara.query.handler;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.TypeUtil;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import io.gitee.hddara.query.BaseQuery;
import io.gitee.hddara.query.PageQuery;
import io.gitee.hddara.query.annotation.Query;
import io.gitee.hddara.query.enums.Sort;
import io.gitee.hddara.query.model.JoinCondition;
import io.gitee.hddara.query.model.JoinTable;
import io.gitee.hddara.query.model.QueryField;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryHandler<T> implements QueryHandlerApi<T> {
    private boolean customMainTable;
    /**
     * Becomes true once any association names a Collection field of the main table, and stays true
     * until clear().
     */
    private boolean oneToManyMode;
    private Class<T> mainTable;
    private MPJLambdaWrapper<T> wrapper;
    public long pageTotal;
    private final String selfJoinSuffix = RandomUtil.randomString(8);


    /**
     * Keyed by DTO field name. It is a HashMap, so conditions are added in its iteration order,
     * not in field declaration order.
     */
    private final Map<String, QueryField> queryMap = new HashMap<>();
    /**
     * Insertion-ordered, so joins are emitted in the order they are first met. Conditions whose
     * JoinTable keys are equal under JoinTable's equals share one ON clause.
     */
    private final Map<JoinTable, List<JoinCondition>> joinTableMap = new LinkedHashMap<>();

    /**
     * Holds the annotation sort items, plus the caller's orders for non-page DTOs.
     */
    private List<OrderItem> orderItemList = new ArrayList<>();

    /**
     * Clears first, so any wrapper built earlier is dropped and the next getWrapper rebuilds for
     * this table.
     */
    public void setMainTable(Class<T> mainTable) {
        clear();
        customMainTable = true;
        this.mainTable = mainTable;
    }

    /**
     * Example: for UserQuery extends BaseQuery<User> with no main table set, User is used. An
     * unresolved type argument makes Assert throw IllegalArgumentException.
     */
    public <DTO extends BaseQuery<T>> MPJLambdaWrapper<T> getWrapper(final DTO dto) {
        if (mainTable == null) {
            final Type type = TypeUtil.getTypeArgument(dto.getClass());
            Assert.isFalse(TypeUtil.isUnknown(type), "未指定查询主表");
            mainTable = (Class<T>) type;
        }
        return getWrapper(dto, mainTable);
    }

    /**
     * Only the first call builds; later calls return the cached wrapper and ignore both arguments.
     * The wrapper alias is the camel-cased table name, the same alias the conditions put before
     * their columns.
     */
    public <DTO extends BaseQuery<T>> MPJLambdaWrapper<T> getWrapper(final DTO dto, Class<T> mainTable) {
        if (wrapper == null) {
            this.mainTable = mainTable;
            wrapper = new MPJLambdaWrapper<>(mainTable, getTableAlias(mainTable));
            // 解析查询对象上的注解
            analysisQueryDto(dto);
        }
        return wrapper;
    }

    /**
     * Resets every map, list and flag and clears the old wrapper before dropping it, so the next
     * getWrapper starts from nothing.
     */
    public void clear() {
        queryMap.clear();
        joinTableMap.clear();
        orderItemList.clear();
        if (wrapper != null) {
            wrapper.clear();
        }
        mainTable = null;
        customMainTable = false;
        oneToManyMode = false;
        wrapper = null;
        pageTotal = 0;
    }


    private <DTO extends BaseQuery<T>> void analysisQueryDto(final DTO dto) {
        getFieldsCache(dto.getClass()).forEach((fieldName, field) -> {
            Query queryAnno = field.getAnnotation(Query.class);
            if (queryAnno != null) {
                // Example: a field keyword with empty props queries the column keyword. props[0]
                // is also the default join column on both sides.
                final String[] props = queryAnno.props().length > 0 ? queryAnno.props() : new String[]{fieldName};

                // The value is read once here, so later changes to the DTO do not reach the cached
                // wrapper.
                Object value = ReflectUtil.getFieldValue(dto, field);
                // 联表解析
                if (queryAnno.join().length > 0) {
                    Arrays.stream(queryAnno.join()).forEach(joinTo -> {
                        // 左表信息
                        Class<?> leftTable = joinTo.leftTable() == Object.class ? this.mainTable : joinTo.leftTable();
                        String leftTableName = getTableInfo(leftTable).getTableName();
                        String leftField = StrUtil.blankToDefault(joinTo.leftField(), props[0]);
                        // Example: table sys_user gives alias sysUser, the same alias the main
                        // wrapper uses.
                        String leftAlias = StrUtil.blankToDefault(joinTo.leftAlias(), StrUtil.toCamelCase(leftTableName));
                        //右表信息
                        Class<?> rightTable = joinTo.rightTable() == Object.class ? this.mainTable : joinTo.rightTable();
                        String rightTableName = getTableInfo(rightTable).getTableName();
                        String rightField = StrUtil.blankToDefault(joinTo.rightField(), props[0]);
                        String rightAlias = StrUtil.blankToDefault(joinTo.rightAlias(), StrUtil.toCamelCase(rightTableName));
                        // Equal aliases on both sides, as in a self-join, would clash. The right
                        // alias gets this handler's random 8-character suffix without "_", which
                        // camel-casing leaves as it is, so equal self-joins share one entry.
                        if (StrUtil.equals(leftAlias, rightAlias)) {
                            rightAlias = rightAlias + selfJoinSuffix;
                        }
                        String association = joinTo.association();
                        // An association that names no main-table field gives null, so no result
                        // mapping is added for this join.
                        Field associationField = getClassField(this.mainTable, association);
                        if (associationField != null) {
                            if (Collection.class.isAssignableFrom(TypeUtil.getClass(associationField))) {
                                oneToManyMode = (oneToManyMode || StrUtil.isNotBlank(association));
                            }
                        }

                        // 联表信息封装
                        JoinTable config = JoinTable.builder().tableClass(rightTable).associationField(associationField).tableName(rightTableName).alias(rightAlias).join(joinTo.join()).build();
                        JoinCondition joinCondition = JoinCondition.builder()
                                .leftAlias(leftAlias).leftField(leftField).rightField(rightField).onSql(joinTo.onSql())
                                .whereSql(joinTo.whereSql())
                                .rightTable(config).underlineCase(queryAnno.underlineCase()).build();

                        // For an equal JoinTable key, the condition is added to that table's list
                        // instead of creating a second join.
                        if (joinTableMap.containsKey(config)) {
                            joinTableMap.get(config).add(joinCondition);
                        } else {
                            joinTableMap.put(config, CollUtil.newArrayList(joinCondition));
                        }
                    });
                }

                // A non-empty order() wins over sort(), even when every entry is skipped. Props
                // resolve against the main table, so dept.deptName keeps the alias dept.
                if (queryAnno.order().length > 0) {
                    Arrays.stream(queryAnno.order()).forEach(order -> {
                        if (StrUtil.isNotBlank(order.prop()) && order.sort() != Sort.NONE) {
                            String prop = handlerTableFieldName(mainTable, order.prop(), queryAnno.underlineCase());
                            final OrderItem orderItem = order.sort() == Sort.ASC ? OrderItem.asc(prop) : OrderItem.desc(prop);
                            orderItemList.add(orderItem);

                        }
                    });
                } else if (queryAnno.sort() != Sort.NONE) {
                    // Example: props {createTime} with DESC on table sys_user adds
                    // sysUser.create_time DESC.
                    Arrays.stream(props).forEach(prop -> {
                        prop = handlerTableFieldName(mainTable, prop, queryAnno.underlineCase());
                        final OrderItem order = queryAnno.sort() == Sort.ASC ? OrderItem.asc(prop) : OrderItem.desc(prop);
                        orderItemList.add(order);
                    });
                }


                QueryField queryField = QueryField.builder().query(queryAnno).field(field).fieldName(fieldName).props(props).value(value).build();
                queryMap.put(fieldName, queryField);

            }
        });

        //查询pojo的所有字段
        if (mainTable != null) {
            this.wrapper.selectAll(mainTable);
        }

        joinQueryHandler(this.wrapper, joinTableMap);
        typeQueryHandler(this.wrapper, queryMap);

        //处理分页排序
        if (PageQuery.class.isAssignableFrom(dto.getClass())) {

            // Page DTOs skip the caller's orders here. In one-to-many mode they also get a select
            // item with SQL 1 under the alias ASSOCIATION_MODE.
            if (oneToManyMode) {
                this.wrapper.selectFunc(() -> "1", "", "ASSOCIATION_MODE");
            }
        } else {
            // Caller orders come after annotation orders. When a column string matches exactly,
            // orderHandler keeps the caller's direction.
            orderItemList.addAll(dto.getOrders());
        }
        orderHandler(this.wrapper, orderItemList);
    }

    private QueryHandler() {
    }

    public static <T> QueryHandler<T> me() {
        return new QueryHandler<>();
    }

    public boolean isCustomMainTable() {
        return customMainTable;
    }

    public boolean isOneToManyMode() {
        return oneToManyMode;
    }

    public Class<T> getMainTable() {
        return mainTable;
    }
}
