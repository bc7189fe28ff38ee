/*
 * Paged query contract: getPage() builds a MyBatis-Plus Page from getCurrent() and getSize() and
 * attaches the getOrders() sort items to it.
 */
package io.gitee.hddara.query;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.List;

/**
 * 分页查询接口
 *
 */
public interface IPageQuery {
	long getCurrent();

	long getSize();

	List<OrderItem> getOrders();

	default <R> Page<R> getPage() {
		final Page<R> page = Page.of(getCurrent(), getSize());
		page.addOrder(getOrders());
		return page;
	}
}
