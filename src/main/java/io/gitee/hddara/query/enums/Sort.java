/*
 * NONE adds no ordering; ASC and DESC pick the OrderItem direction.
 */
package io.gitee.hddara.query.enums;

public enum Sort {
    NONE, ASC, DESC
}
