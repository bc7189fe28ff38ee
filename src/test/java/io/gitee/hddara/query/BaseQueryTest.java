/*
 * Tests BaseQuery and BaseReturnQuery against the shared H2 users. The cases cover how annotation
 * sort settings combine with the orders string, where the main table comes from, how a built
 * wrapper is kept until setMainTable drops it, and how rows are read through the return type.
 */
package io.gitee.hddara.query;

import io.gitee.hddara.query.Db.SysUser;
import io.gitee.hddara.query.annotation.Order;
import io.gitee.hddara.query.annotation.Query;
import io.gitee.hddara.query.enums.Sort;
import io.gitee.hddara.query.handler.QueryHandler;

import lombok.Data;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static io.gitee.hddara.query.Db.USERS;
import static io.gitee.hddara.query.Db.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BaseQueryTest {
    static class SortQuery extends BaseQuery<SysUser> {
        @Query(props = "roleId", sort = Sort.ASC, order = @Order(prop = "age", sort = Sort.DESC))
        Long roleId;
        @Query(props = "userName", sort = Sort.ASC)
        String userName;
    }

    @Data
    static class UserVo {
        private Long id;
        private String userName;
    }

    static class UserVoQuery extends BaseReturnQuery<SysUser, UserVo> {
        @Query
        Long id;
    }

    @Test
    void annotationOrdersThenRequestOrders() {
        SortQuery query = new SortQuery();
        // email:desc is added after the annotation orders. bad-column adds no ORDER BY term, as
        // the SQL suffix asserted below shows.
        query.setOrders("email:desc,bad-column");
        // Ages 20 to 50 belong to ids 1 to 4, so sorting by age DESC gives 4, 3, 2, 1.
        assertEquals(Arrays.asList(4L, 3L, 2L, 1L), ids(USERS.selectJoinList(SysUser.class, query.wrapper())));
        assertTrue(query.wrapper().getSqlSegment().endsWith("ORDER BY sysUser.age DESC,sysUser.user_name ASC,email DESC"));
    }

    @Test
    void mainTableFromTheTypeOrTheCall() {
        // With an explicit main class, a BaseQuery created directly can still build a wrapper. It
        // has no conditions, so all four users come back.
        assertEquals(4, USERS.selectJoinList(SysUser.class, new BaseQuery<SysUser>().wrapper(SysUser.class)).size());
        // QueryHandler builds the wrapper from another query type. ManagerQuery's self-join fills
        // dave's manager as bob.
        List<SysUser> users = USERS.selectJoinList(SysUser.class, QueryHandler.<SysUser>me().getWrapper(new JoinQueryTest.ManagerQuery(), SysUser.class));
        assertEquals("bob", users.get(3).getManager().getUserName());
        // An instance created directly, not through a subclass, carries no type argument for
        // wrapper() to read, so it throws. Passing a null class throws NullPointerException
        // instead.
        assertEquals("未指定查询主表", assertThrows(IllegalArgumentException.class, () -> new BaseQuery<SysUser>().wrapper()).getMessage());
        assertEquals("查询主表不能为空", assertThrows(NullPointerException.class, () -> new BaseQuery<SysUser>().wrapper(null)).getMessage());
    }

    @Test
    void setMainTableDropsTheBuiltWrapper() {
        UserVoQuery query = new UserVoQuery();
        query.id = 1L;
        assertEquals(Arrays.asList(1L), ids(USERS.selectJoinList(SysUser.class, query.wrapper())));
        query.id = 2L;
        // This still returns id 1: the wrapper built on the first call is reused, so the changed
        // field has no effect.
        assertEquals(Arrays.asList(1L), ids(USERS.selectJoinList(SysUser.class, query.wrapper())));
        // setMainTable drops the kept wrapper, so the next wrapper() call reads id = 2.
        query.setMainTable(SysUser.class);
        assertEquals(Arrays.asList(2L), ids(USERS.selectJoinList(SysUser.class, query.wrapper())));
    }

    @Test
    void returnTypeReadsTheRows() {
        UserVoQuery query = new UserVoQuery();
        query.id = 3L;
        // returnType() gives the second type argument, so selectJoinList maps the rows into
        // UserVo.
        assertEquals(UserVo.class, query.returnType());
        List<UserVo> rows = USERS.selectJoinList(query.returnType(), query.wrapper());
        assertEquals(1, rows.size());
        assertEquals("carol", rows.get(0).getUserName());
    }
}
