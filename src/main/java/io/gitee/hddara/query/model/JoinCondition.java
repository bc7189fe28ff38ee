/*
 * A value built with a builder that describes one join: the left alias and field, the right field,
 * extra ON and WHERE SQL, the table being joined, and whether names become underscore case.
 */
package io.gitee.hddara.query.model;

import lombok.Builder;
import lombok.Data;

/**
 * 联表条件
 *
 */
@Data
@Builder
public class JoinCondition {
    private String leftAlias;

    private String leftField;

    private String rightField;

    private String onSql;

    private String whereSql;

    private JoinTable rightTable;

    private boolean underlineCase;
}
