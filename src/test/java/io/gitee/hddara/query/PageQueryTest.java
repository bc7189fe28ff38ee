/*
 * Runs paged join selects through PageQuery's getPage() and one wrapper per query. It checks
 * totals, page contents in request order, and a one-to-many page of roles whose joined users are
 * gathered per role.
 */
package io.gitee.hddara.query;

import com.baomidou.mybatisplus.core.metadata.IPage;

import io.gitee.hddara.query.Db.SysRole;
import io.gitee.hddara.query.Db.SysUser;
import io.gitee.hddara.query.annotation.JoinTo;
import io.gitee.hddara.query.annotation.Query;
import io.gitee.hddara.query.enums.Type;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static io.gitee.hddara.query.Db.ROLES;
import static io.gitee.hddara.query.Db.USERS;
import static io.gitee.hddara.query.Db.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PageQueryTest {
    static class UserPageQuery extends PageQuery<SysUser> {
        @Query(props = "age", type = Type.GREATER_THAN)
        Integer ageGt;
    }

    static class RolePageQuery extends PageQuery<SysRole> {
        @Query(join = @JoinTo(rightTable = SysUser.class, rightField = "roleId", association = "users"))
        Long id;
    }

    @Test
    void pageGivesRecordsTotalAndRequestOrders() {
        UserPageQuery query = new UserPageQuery();
        query.ageGt = 25;
        // Users older than 25 are 2, 3 and 4, so the total is 3. With size 2 and age descending,
        // page 1 holds 4 and 3.
        query.setSize(2);
        query.setOrders("age:desc");
        IPage<SysUser> page = USERS.selectJoinPage(query.getPage(), SysUser.class, query.wrapper());
        assertEquals(3, page.getTotal());
        assertEquals(Arrays.asList(4L, 3L), ids(page.getRecords()));
        // Page 2 reuses the same wrapper and holds the remaining user, 2.
        query.setCurrent(2);
        assertEquals(Arrays.asList(2L), ids(USERS.selectJoinPage(query.getPage(), SysUser.class, query.wrapper()).getRecords()));
    }

    @Test
    void oneToManyPageSelectsTheAssociationModeColumn() {
        RolePageQuery query = new RolePageQuery();
        IPage<SysRole> page = ROLES.selectJoinPage(query.getPage(), SysRole.class, query.wrapper());
        assertTrue(query.wrapper().getSqlSelect().contains("ASSOCIATION_MODE"));
        // The total counts roles, 3, not joined rows, and role 2 still lists both bob and carol
        // within the page.
        assertEquals(3, page.getTotal());
        assertEquals(Arrays.asList(2L, 3L), ids(page.getRecords().get(1).getUsers()));
    }
}
