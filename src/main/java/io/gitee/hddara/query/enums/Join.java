/*
 * Join kinds, each mapped to leftJoin, rightJoin, innerJoin or fullJoin.
 */
package io.gitee.hddara.query.enums;

/**
 * 动态联表类型
 *
 */
public enum Join {
    LEFT,
    RIGHT,
    INNER,
    FULL,
}
