/*
 * With OR, or() comes before every prop's condition; AND adds no connector.
 */
package io.gitee.hddara.query.enums;

/**
 * 查询多个字段时的连接方式
 *
 */
public enum Link {
    AND,
    OR,
}
