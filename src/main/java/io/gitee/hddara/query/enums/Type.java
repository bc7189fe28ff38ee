package io.gitee.hddara.query.enums;

/**
 * 动态查询类型
 *
 */
public enum Type {
    /**
     * 忽略
     */
    IGNORE,

    /**
     * 等于
     */
    EQUAL,
    /**
     * 不等于
     */
    NOT_EQUAL,
    /**
     * 大于
     */
    GREATER_THAN,
    /**
     * 大于等于
     */
    GREATER_THAN_EQUAL,
    /**
     * 小于
     */
    LESS_THAN,
    /**
     * 小于等于
     */
    LESS_THAN_EQUAL,
    /**
     * 中模糊查询
     */
    LIKE,
    /**
     * 不匹配中模糊查询
     */
    NOT_LIKE,
    /**
     * 左模糊查询
     */
    LEFT_LIKE,
    /**
     * 右模糊查询
     */
    RIGHT_LIKE,
    /**
     * 包含
     */
    IN,
    /**
     * 不包含
     */
    NOT_IN,
    /**
     * 左右区间
     */
    BETWEEN,
    /**
     * 不位于左右区间
     */
    NOT_BETWEEN,
    /**
     * 不为NULL
     */
    NOT_NULL,
    /**
     * 为NULL
     */
    IS_NULL,


}
