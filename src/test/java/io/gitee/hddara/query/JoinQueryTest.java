/*
 * Exercises JoinTo on Query fields. It covers left, right, inner and full joins from users to
 * roles, a one-to-many join from roles to users with extra ON and WHERE SQL, and a self-join for a
 * user's manager. Joined columns are named through the right table's alias, such as sysRole.name,
 * and association names the non-column field that the joined row fills. Tests compare ids and
 * filled associations, and read the FROM text to check the JOIN clauses.
 */
package io.gitee.hddara.query;

import io.gitee.hddara.query.Db.SysRole;
import io.gitee.hddara.query.Db.SysUser;
import io.gitee.hddara.query.annotation.JoinTo;
import io.gitee.hddara.query.annotation.Query;
import io.gitee.hddara.query.enums.Join;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static io.gitee.hddara.query.Db.ROLES;
import static io.gitee.hddara.query.Db.USERS;
import static io.gitee.hddara.query.Db.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JoinQueryTest {
    static class UserRoleQuery extends BaseQuery<SysUser> {
        /**
         * association = role fills SysUser.role from the joined sys_role row.
         */
        @Query(props = "sysRole.name", join = @JoinTo(rightTable = SysRole.class, leftField = "roleId", rightField = "id", association = "role"))
        String roleName;
        // an equal join config shares the JOIN clause above
        @Query(props = "sysRole.id", join = @JoinTo(rightTable = SysRole.class, leftField = "roleId", rightField = "id", association = "role"))
        Long roleId;
    }

    /**
     * No association is given, so this join only filters and fills no field.
     */
    static class RightJoinQuery extends BaseQuery<SysUser> {
        @Query(props = "sysRole.id", join = @JoinTo(join = Join.RIGHT, rightTable = SysRole.class, leftField = "roleId", rightField = "id"))
        Long roleId;
    }

    static class InnerJoinQuery extends BaseQuery<SysUser> {
        @Query(props = "sysRole.id", join = @JoinTo(join = Join.INNER, rightTable = SysRole.class, leftField = "roleId", rightField = "id"))
        Long roleId;
    }

    static class FullJoinQuery extends BaseQuery<SysUser> {
        @Query(join = @JoinTo(join = Join.FULL, rightTable = SysRole.class, leftField = "roleId", rightField = "id"))
        Long id;
    }

    /**
     * onSql goes into the ON clause, so it trims the joined users without removing a role.
     * whereSql filters the roles themselves.
     */
    static class RoleUsersQuery extends BaseQuery<SysRole> {
        @Query(join = @JoinTo(rightTable = SysUser.class, rightField = "roleId", association = "users", onSql = "sysUser.age < 35", whereSql = "sysRole.id > 1"))
        Long id;
    }

    /**
     * A self-join of sys_user: managerId on the left meets id on the right, and the result fills
     * the manager field.
     */
    static class ManagerQuery extends BaseQuery<SysUser> {
        @Query(join = @JoinTo(rightTable = SysUser.class, leftField = "managerId", rightField = "id", association = "manager"))
        Long id;
        // a second field on the same self-join shares its JOIN clause
        @Query(props = "id", join = @JoinTo(rightTable = SysUser.class, leftField = "managerId", rightField = "id", association = "manager"))
        Long userId;
    }

    @Test
    void leftJoinFillsTheAssociationAndFiltersOnTheJoinedTable() {
        // No field is set, so there is no WHERE condition. The LEFT JOIN keeps dave, whose role
        // stays null.
        List<SysUser> users = USERS.selectJoinList(SysUser.class, new UserRoleQuery().wrapper());
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), ids(users));
        assertEquals("admin", users.get(0).getRole().getName());
        assertNull(users.get(3).getRole());

        UserRoleQuery query = new UserRoleQuery();
        query.roleName = "dev";
        users = USERS.selectJoinList(SysUser.class, query.wrapper());
        // dev is role 2, which bob and carol hold.
        assertEquals(Arrays.asList(2L, 3L), ids(users));
        assertEquals(2L, users.get(0).getRole().getId());
    }

    @Test
    void rightInnerAndFullJoins() {
        RightJoinQuery right = new RightJoinQuery();
        right.roleId = 3L;
        // The RIGHT JOIN keeps ops, which has no users, so the user side of that row is all null
        // and maps to a single null element.
        assertEquals(Collections.singletonList(null), USERS.selectJoinList(SysUser.class, right.wrapper()));
        // The INNER JOIN drops dave, who has no role, leaving 3 users.
        assertEquals(3, USERS.selectJoinList(SysUser.class, new InnerJoinQuery().wrapper()).size());
        InnerJoinQuery inner = new InnerJoinQuery();
        inner.roleId = 2L;
        assertEquals(Arrays.asList(2L, 3L), ids(USERS.selectJoinList(SysUser.class, inner.wrapper())));
        // Only the FROM text is checked. The ON clause compares sysRole.id with sysUser.role_id
        // after camel-to-underscore conversion.
        assertTrue(new FullJoinQuery().wrapper().getFrom().contains("FULL JOIN sys_role sysRole ON sysRole.id=sysUser.role_id"));
    }

    @Test
    void collectionAssociationWithOnSqlAndWhereSql() {
        List<SysRole> roles = ROLES.selectJoinList(SysRole.class, new RoleUsersQuery().wrapper());
        // Only roles 2 and 3 pass sysRole.id > 1. Role 2 keeps only bob, because carol (40) fails
        // age < 35. Role 3 has no users and gets an empty list.
        assertEquals(2, roles.size());
        assertEquals(2L, roles.get(0).getId());
        assertEquals(Arrays.asList(2L), ids(roles.get(0).getUsers()));
        assertTrue(roles.get(1).getUsers().isEmpty());
    }

    @Test
    void selfJoinFillsTheManager() {
        ManagerQuery query = new ManagerQuery();
        List<SysUser> users = USERS.selectJoinList(SysUser.class, query.wrapper());
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), ids(users));
        // alice has no manager, so the LEFT JOIN leaves hers null.
        assertNull(users.get(0).getManager());
        assertEquals(1L, users.get(1).getManager().getId());
        assertEquals("bob", users.get(3).getManager().getUserName());
        // Two fields with an equal JoinTo share one join, so splitting on LEFT JOIN gives exactly
        // two parts.
        assertEquals(1, query.wrapper().getFrom().split("LEFT JOIN").length - 1);
    }
}
