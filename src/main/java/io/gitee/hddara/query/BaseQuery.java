/*
 * Base for query DTOs. Each instance owns its own QueryHandler and a list of sort orders supplied
 * by the caller. wrapper() hands the DTO to that handler, which reads the @Query fields of the
 * concrete subclass and builds one join wrapper. The handler keeps that wrapper until setMainTable
 * clears it.
 */
package io.gitee.hddara.query;

import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import io.gitee.hddara.query.handler.QueryHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class BaseQuery<T> {
    protected final QueryHandler<T> handler = QueryHandler.me();
    //排序sql
    List<OrderItem> orders = new ArrayList<>();

    public void setMainTable(Class<T> mainTable) {
        Objects.requireNonNull(mainTable, "查询主表不能为空");
        handler.setMainTable(mainTable);
    }

    public MPJLambdaWrapper<T> wrapper() {
        return handler.getWrapper(this);
    }

    public MPJLambdaWrapper<T> wrapper(Class<T> mainClass) {
        setMainTable(mainClass);
        return handler.getWrapper(this);
    }

    /**
     * 排序字符串，格式如 userName:desc,age:desc
     */
    public void setOrders(String ordersStr) {

        if (StrUtil.isNotBlank(ordersStr)) {
            // Example: "userName:desc,age,,x y:asc" adds userName DESC and age ASC. The empty
            // entry is filtered out and "x y" fails the pattern. Only "desc", in any case, gives
            // DESC. Each call adds to the list without clearing it.
            final String[] orderStrArr = ordersStr.split(",");
            Arrays.stream(orderStrArr).filter(CharSequenceUtil::isNotBlank).forEach(str -> {
                final String[] orderArr = str.split(":");
                String column = orderArr[0];
                // 排序列直接拼入SQL，只接受字段名
                if (StrUtil.isNotBlank(column) && column.matches("[\\w.]+")) {
                    boolean isDesc = orderArr.length > 1 && StrUtil.equalsIgnoreCase("desc", orderArr[1]);
                    orders.add(isDesc ? OrderItem.desc(column) : OrderItem.asc(column));
                }
            });
        }
    }

    public List<OrderItem> getOrders() {
        return orders;
    }
}
