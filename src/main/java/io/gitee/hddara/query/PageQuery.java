/*
 * A query object that adds paging to BaseQuery: current is the page number, starting at 1, and
 * size is the page length, defaulting to 10.
 */
package io.gitee.hddara.query;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分页查询对象
 *
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class PageQuery<T> extends BaseQuery<T> implements IPageQuery {
    private long current = 1;

    private long size = 10;
}
