/*
 * Two constants named after the SQL ON and WHERE clauses.
 */
package io.gitee.hddara.query.enums;

public enum Append {
    ON, WHERE
}
